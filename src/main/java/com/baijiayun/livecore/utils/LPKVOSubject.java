/*
 * Holds one value and tells registered listeners when it is set, either by direct callbacks or
 * through a Flowable. Each subscription to the Flowable registers a listener and removes it on
 * cancel. setParameter stores the value and then notifies; setParameterWithoutNotify only stores
 * it.
 */
package com.baijiayun.livecore.utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Cancellable;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LPKVOSubject<T> {
  /**
   * Null until the first registration. A concurrent queue lets listeners be added or removed while
   * a notification iterates over it.
   */
  private ConcurrentLinkedQueue<OnParameterChangedListener<T>> mParameterChangedListeners;
  /**
   * Public, so direct writes skip notification just as setParameterWithoutNotify does.
   */
  public T parameter;

  public LPKVOSubject() {
    this(null);
  }

  public LPKVOSubject(T value) {
    parameter = value;
  }

  public T getParameter() {
    return parameter;
  }

  public Flowable<T> newObservableOfParameterChanged() {
    // LATEST keeps only the newest pending value when the subscriber is slower than the updates.
    return Flowable.create(new LPKVOFlowableOnSubscribe<>(this), BackpressureStrategy.LATEST);
  }

  /**
   * 触发值的变化通知
   */
  public void notifyParameterChanged() {
    ConcurrentLinkedQueue<OnParameterChangedListener<T>> listeners = mParameterChangedListeners;
    if (listeners != null && listeners.size() > 0) {
      // Runs synchronously on the calling thread in queue order. Each listener reads
      // getParameter() at its own call, so it sees the value current at that moment.
      Flowable.fromIterable(mParameterChangedListeners)
          .subscribe(
              listener -> listener.onParameterChanged(getParameter())
          );
    }
  }


  /**
   * 注册值变化监听器
   */
  public void registerParameterChangedListener(OnParameterChangedListener<T> listener) {
    if (mParameterChangedListeners == null) {
      mParameterChangedListeners = new ConcurrentLinkedQueue<>();
    }
    // Null listeners are ignored, but duplicates are not, so a listener added twice is called
    // twice per change.
    if (listener != null) {
      mParameterChangedListeners.add(listener);
    }
  }

  /**
   * set 新的value  同时通知所有的观察者
   *
   * @see #setParameterWithoutNotify(Object) 如果新的值 不需要触发变化通知使用这个
   */
  public void setParameter(T parameter) {
    this.parameter = parameter;
    notifyParameterChanged();
  }

  /**
   * set 新的value  但不通知其他人变化
   */
  public void setParameterWithoutNotify(T parameter) {
    this.parameter = parameter;
  }

  /**
   * 当前值变化时 get最新值的接口回调
   */
  public interface OnParameterChangedListener<T> {

    void onParameterChanged(T value);
  }

  public void unregisterParameterChangedListener(OnParameterChangedListener<T> listener) {
    if (mParameterChangedListeners != null) {
      mParameterChangedListeners.remove(listener);
    }
  }

  public static class LPKVOFlowableOnSubscribe<T> implements FlowableOnSubscribe<T> {
    /**
     * Held weakly so a live subscription does not keep the subject reachable. If the subject is
     * already gone at subscribe time, the stream never emits or completes.
     */
    public WeakReference<LPKVOSubject<T>> mParameter;

    public LPKVOFlowableOnSubscribe(LPKVOSubject<T> parameter) {
      mParameter = new WeakReference<>(parameter);
    }


    @Override
    public void subscribe(FlowableEmitter<T> emitter) {
      LPKVOSubject<T> parameter = mParameter.get();
      if (parameter == null) {
        return;
      }
      final OnParameterChangedListener<T> listener = value -> {
        // Null values are dropped because RxJava does not allow null in onNext.
        if (value != null) {
          emitter.onNext(value);
        }
      };

      parameter.registerParameterChangedListener(listener);
      // Cancelling the subscription removes its listener, so disposed streams stop receiving
      // changes.
      emitter.setCancellable(new Cancellable() {
        @Override
        public void cancel() {
          if (mParameter == null) {
            return;
          }
          LPKVOSubject<T> parameter = mParameter.get();
          if (parameter == null) {
            return;
          }
          parameter.unregisterParameterChangedListener(listener);
        }
      });
    }
  }
}
