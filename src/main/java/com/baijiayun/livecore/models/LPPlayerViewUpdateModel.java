/*
 * Describes a player view layout update: an action with an id and mediaId, plus the set of player
 * positions. copy builds an independent model with its own position set. PlayerPosition compares
 * only id and mediaId, so the set keeps one entry per player and stream pair.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class LPPlayerViewUpdateModel extends LPDataModel {
    @SerializedName("id")
    public String id;
    @SerializedName("action")
    public LPConstants.LPPlayerAction action;
    @SerializedName("all")
    public Set<PlayerPosition> all;
    @SerializedName("mediaId")
    public String mediaId;

    /**
     * Has no annotation, so Gson maps it by the field name "from"; max and full below work the
     * same way.
     */
    public String from;

    /**
     * The copy gets a new set, so adding or removing positions does not touch the source, but the
     * PlayerPosition objects are shared; a null set becomes an empty one.
     */
    public static LPPlayerViewUpdateModel copy(LPPlayerViewUpdateModel lpPlayerViewUpdateModel) {
        LPPlayerViewUpdateModel tem = new LPPlayerViewUpdateModel();
        tem.action = lpPlayerViewUpdateModel.action;
        tem.id = lpPlayerViewUpdateModel.id;
        tem.from = lpPlayerViewUpdateModel.from;
        tem.mediaId = lpPlayerViewUpdateModel.mediaId;
        if (lpPlayerViewUpdateModel.all == null) {
            tem.all = new HashSet<>();
        } else {
            tem.all = new HashSet<>(lpPlayerViewUpdateModel.all);
        }
        return tem;
    }

    public static class PlayerPosition {
        @SerializedName("id")
        public String id;
        @SerializedName("mediaId")
        public String mediaId;
        @SerializedName("x")
        public String x;
        @SerializedName("y")
        public String y;
        @SerializedName("width")
        public String width;
        @SerializedName("height")
        public String height;
        public int max;
        public int full;

        /**
         * Coordinates, size, max and full are ignored, so HashSet.add of an updated position for
         * the same id and mediaId keeps the old entry rather than replacing it.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || PlayerPosition.class != obj.getClass()) return false;
            PlayerPosition tem = (PlayerPosition) obj;
            return (id == null && tem.id == null || id != null && id.equals(tem.id))
                    && (mediaId == null && tem.mediaId == null || mediaId != null && mediaId.equals(tem.mediaId));
        }

        @Override
        public int hashCode() {

            // Hashes the same two fields that equals compares; change both together.
            return Objects.hash(id, mediaId);
        }
    }
}
