/*
 * Shows one page of outline rows, fed by the activity-scoped VideoPlayTripleViewModel. Sibling
 * pages share that view model, so they show the same screen data and follow the same playing time.
 * The isOutline argument picks a text-only list (true) or a thumbnail list (false). New screen
 * data resets the adapter, each playing time moves the checked row, and a row tap seeks the player
 * to that row's time.
 */
package com.baijiayun.videoplayer.ui.playback.ppt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.baijiayun.playback.util.DisplayUtils
import com.baijiayun.videoplayer.ui.R
import com.baijiayun.videoplayer.ui.databinding.BjyPbFragmentPptOutlineBinding
import com.baijiayun.videoplayer.ui.playback.viewsupport.LinearLayoutWrapManager
import com.baijiayun.videoplayer.ui.utils.BaseViewModelFactory
import com.baijiayun.videoplayer.ui.viewmodel.VideoPlayTripleViewModel

class PPTOutlineFragment : Fragment() {

    /**
     * Scoped to the activity, so every fragment using it in that activity shares one instance. It
     * is first read in onViewCreated, when the activity is attached; the !! throws if it is read
     * while detached.
     */
    private val viewModel by lazy {
        val activity = activity!!
        ViewModelProvider(activity, BaseViewModelFactory { VideoPlayTripleViewModel() }).get(VideoPlayTripleViewModel::class.java)
    }

    private var adapter: PPTOutlineAdapter? = null

    private var _binding: BjyPbFragmentPptOutlineBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!


    companion object {
        const val IS_OUTLINE = "is_outline"

        /**
         * The flag goes into arguments so the framework can pass it back when it re-creates the
         * fragment.
         */
        fun newInstance(isOutline: Boolean): PPTOutlineFragment {
            val args = Bundle().apply {
                putBoolean(IS_OUTLINE, isOutline)
            }
            val fragment = PPTOutlineFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layoutInflater.inflate(R.layout.bjy_pb_fragment_ppt_outline, container, false).also {
            _binding = BjyPbFragmentPptOutlineBinding.bind(it)
            return it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument counts as false, which means thumbnails are shown.
        val isOutline = arguments?.getBoolean(IS_OUTLINE, false) ?: false
        // The flag is inverted: outline pages get no images.
        adapter = PPTOutlineAdapter(!isOutline)
        adapter?.setListener {
            viewModel.seek(it)
        }
        binding.recyclerView.layoutManager = LinearLayoutWrapManager(view.context)
        binding.recyclerView.addItemDecoration(ListSpacingDecoration(DisplayUtils.dip2px(view.context,12F)))
        binding.recyclerView.adapter = adapter
        // Observers tied to viewLifecycleOwner stop when the view is destroyed, and each new view
        // registers its own. Null values are ignored.
        viewModel.tripartiteScreenLiveData.observe(viewLifecycleOwner) { item ->
            item?.let {
                adapter?.setData(it)
            }
        }
        viewModel.playingTimeLiveData.observe(viewLifecycleOwner) {
            it?.let {
                // This only moves the check. setChecked never calls the listener, so playback
                // updates cannot loop back into seek.
                adapter?.setChecked(it)
            }
        }
    }
}
