/*
 * Hosts two PPTOutlineFragment pages in a tabbed ViewPager: the text outline at position 0 and the
 * thumbnail preview at position 1. Each page's mode comes only from its own newInstance argument.
 * Both pages reach the same activity-scoped view model, so they stay in step. Tab colours are set
 * before setupWithViewPager links the tabs to the pages and their titles.
 */
package com.baijiayun.videoplayer.ui.playback.ppt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.baijiayun.videoplayer.ui.R
import com.baijiayun.videoplayer.ui.databinding.BjyPbFragmentPptTripleBinding

class PPTTripleFragment : Fragment() {

    companion object {
        /**
         * The bundle is empty, and this fragment reads no arguments.
         */
        fun newInstance(): PPTTripleFragment {
            val args = Bundle().apply {
            }
            val fragment = PPTTripleFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var _binding: BjyPbFragmentPptTripleBinding? = null
    private val binding get() = _binding!!


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflater.inflate(R.layout.bjy_pb_fragment_ppt_triple, container, false).also {
            _binding = BjyPbFragmentPptTripleBinding.bind(it)
            return it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewPager.adapter = object :
            FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // true gives the text-only outline; false gives the thumbnail preview.
                return if (position == 0) PPTOutlineFragment.newInstance(true) else PPTOutlineFragment.newInstance(false)
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return getString(if (position == 0) R.string.bjy_player_video_ppt_outline else R.string.bjy_player_video_ppt_preview)
            }

            override fun getCount(): Int {
                // Must match the two branches used in getItem and getPageTitle.
                return 2
            }

        }
        // The first colour is for unselected tab text and the second for the selected tab, which
        // the indicator also uses.
        binding.tab.setTabTextColors(ContextCompat.getColor(view.context,R.color.pb_main_color),ContextCompat.getColor(view.context, R.color.pb_product_color))
        binding.tab.setSelectedTabIndicatorColor(ContextCompat.getColor(view.context, R.color.pb_product_color))
        // Creates one tab per page, titled from getPageTitle.
        binding.tab.setupWithViewPager(binding.viewPager)
    }
}
