/*
 * Helpers that prepare interactive outline entries. They look up the text for a document page and
 * build a numbered fallback when none exists, fill in document names and page URLs from the cloud
 * document list, and order outline groups by the offset of a matching page signal. The second and
 * third methods change the objects passed in rather than building copies.
 */
package com.baijiayun.playback.util;

import android.text.TextUtils;

import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineTextBean;
import com.baijiayun.videoplayer.DocListViewModel;
import com.baijiayun.videoplayer.PageSignal;

import java.util.Collections;
import java.util.List;

public class RoomOutlineUtil {

    /**
     * 从 List<RoomOutlineListBean.RoomOutlineData> 中根据 docId + page 查找对应的 RoomOutlineTextBean
     *
     * @param outlineDataList 根据 docId 分组的互动大纲
     * @param docId           根据 docId 查找对应的互动大纲
     * @param page            根据 page 查找对应的互动大纲
     * @return 对应的互动大纲
     */
    public static RoomOutlineTextBean findFromList(List<RoomOutlineListBean.RoomOutlineData> outlineDataList, String docId, int page) {
        // Returns the first page match among groups with the same docId, skipping groups with a
        // null outline list; a null outlineDataList throws.
        for (RoomOutlineListBean.RoomOutlineData outlineData : outlineDataList) {
            if (TextUtils.equals(outlineData.getDocId(), docId) && outlineData.getRoomOutlineList() != null) {
                for (RoomOutlineTextBean outlineTextBean : outlineData.getRoomOutlineList()) {
                    if (outlineTextBean.getPage() == page) {
                        return outlineTextBean;
                    }
                }
            }
        }
        // 未找到对应页的大纲时，构造缺省大纲对象
        RoomOutlineTextBean roomOutlineTextBean = new RoomOutlineTextBean();
        roomOutlineTextBean.setPage(page);
        // Pages are zero-based, so the fallback label counts from one: page 0 reads 第1页.
        roomOutlineTextBean.setText("第" + (page + 1) + "页");
        return roomOutlineTextBean;
    }

    /**
     * 初始化一些互动大纲的数据，比如文档等
     *
     * @param result          互动大纲对象
     * @param currentDocPages 云端文档列表
     * @return 包含详细标题等信息的大纲对象
     */
    public static RoomOutlineBean initRoomOutline(RoomOutlineBean result, List<DocListViewModel.DocPage> currentDocPages) {
        // Doc id "0" is the whiteboard and gets a fixed name without consulting currentDocPages.
        if ("0".equals(result.getDocId())) {
            result.setDocName("白板");
        } else {
            for (DocListViewModel.DocPage docPage : currentDocPages) {
                if (TextUtils.equals(docPage.docId, result.getDocId())) {
                    result.setDocName(docPage.docName);
                    // For type 0, the first matching page supplies only the name. Other types keep
                    // scanning until a non-H5 page with the same index supplies its URL; if none
                    // does, the name comes from the last matching doc page.
                    if (result.getType() == 0) {
                        break;
                    }
                    if (!docPage.isH5Doc && docPage.pageIndex == result.getPage()) {
                        result.setPageUrl(docPage.pageUrl);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 排序所有互动大纲
     *
     * @param roomOutlineList           初始按照接口返回的互动大纲列表
     */
    public static void sortRoomOutlineList(List<RoomOutlineListBean.RoomOutlineData> roomOutlineList, List<PageSignal> pageSignals) {
        for (RoomOutlineListBean.RoomOutlineData data : roomOutlineList) {
            String docId = data.getDocId();
            // 给大纲补上时间戳，用于对大纲列表排序
            for (PageSignal pageSignal : pageSignals) {
                // The first signal in list order with this docId and a positive offset wins;
                // groups with no such signal keep their previous offset.
                if (TextUtils.equals(docId, pageSignal.getDocId()) && pageSignal.offsetTimestampMs > 0) {
                    data.setOffsetTimeStampMs(pageSignal.offsetTimestampMs);
                    break;
                }
            }
        }
        // 按照 offsetTimeStampMs 对大纲列表做升序排序
        Collections.sort(roomOutlineList, (data1, data2) -> data1.getOffsetTimeStampMs() - data2.getOffsetTimeStampMs());
    }
}
