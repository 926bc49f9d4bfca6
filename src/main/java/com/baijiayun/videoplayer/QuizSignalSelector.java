/*
 * Stores answer, quiz, question and live gift messages in arrival order. It replays them between
 * two times, either as a fresh seek or by advancing the inherited cursor.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class QuizSignalSelector extends SignalSelector {

    public List<JsonItem> signals;

    public QuizSignalSelector(){
        signals=new ArrayList<>();
    }

    @Override
    public void clear() {
        signals.clear();
    }

    @Override
    public boolean doSelector(String messageType, int timestamp, JsonObject jsonObject) {
        switch (messageType){
            case "answer_start":
            case "answer_end":
            case "quiz_start":
            case "quiz_end":
            case "question_pub":
            case "question_send_res":
            case "question_pull_res":
            case "live_gift_broadcast":
                JsonItem jsonItem=new JsonItem(jsonObject,timestamp,messageType);
                signals.add(jsonItem);
                return true;
        }
        return false;
    }


    @Override
    public List<? extends JsonItem> slice(int left, int right, boolean flag) {
        // Seek: resets cursor and takes the range between left and right. Every message not
        // starting with "answer" or "quiz" passes; of the rest, only the last answer one and the
        // last quiz one are appended, in that order. E.g. quiz_start, answer_start, question_pub,
        // answer_end give question_pub, answer_end, quiz_start.
        if (flag) {
            cursor = 0;
            int i = SignalIndexSearch.findIndex(signals,left,false);
            int j = SignalIndexSearch.findIndex(signals, right, false);

            List<JsonItem> quizSignals = new ArrayList<>(SignalIndexSearch.subList(signals,i,j));
            List<JsonItem> items=new ArrayList<>();
            for (JsonItem quizSignal : quizSignals) {
                if(!quizSignal.getMessageType().startsWith("answer")&&!quizSignal.getMessageType().startsWith("quiz")){
                    items.add(quizSignal);
                }
            }
            JsonItem lastAnswer = findLastByPrefix("answer", quizSignals);
            JsonItem lastQuiz = findLastByPrefix("quiz", quizSignals);
            if(lastAnswer!=null){
                items.add(lastAnswer);
            }
            if(lastQuiz!=null){
                items.add(lastQuiz);
            }
            return items;
        } else {
            // Continuous play: searches from cursor, then moves cursor to the index for right, so
            // the next call starts where this one ended.
            int fli = SignalIndexSearch.findIndexFrom(signals, cursor, left, false);
            cursor = SignalIndexSearch.findIndexFrom(signals, cursor, right, false);

            return new ArrayList<>(SignalIndexSearch.subList(signals,fli,cursor));
        }
    }

    /**
     * Scans backwards, so the latest match wins; returns null if none matches.
     */
    public final JsonItem findLastByPrefix(String prefix,List<JsonItem> quizSignals){
        for (int i = quizSignals.size()-1; i >= 0 ; i--) {
            if(quizSignals.get(i).getMessageType().startsWith(prefix)){
                return quizSignals.get(i);
            }
        }
        return null;
    }
}
