// Stand-in for the vendor's empty live player (com.baijia.baijiashilian.liveplayer.EmptyLivePlayer), used when ijk pulls the TCP streams instead of the native player.
package com.baijia.baijiashilian.liveplayer;

import android.content.Context;

/**
 * The native player with its engine left out; the stand-in LivePlayerImpl already has none, so
 * the two behave alike here.
 */
public class EmptyLivePlayer extends LivePlayerImpl {

    public EmptyLivePlayer(Context context) {
        super(context);
    }
}
