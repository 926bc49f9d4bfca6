/*
 * Sorts document-related playback messages into separate lists. doc_add, doc_all_res and page_add
 * entries describe which documents exist. page_change entries, plus ones built from doc_all_res
 * and "wb" messages, form the timeline that slice and getPageChangeAt search by time.
 * processSticks later splices extra page changes into that timeline wherever a "stick" view
 * update, or a switch between consecutive doc entries, brings another document forward, so it only
 * sees page changes already selected. getSignals returns the document list and drops the
 * whiteboard placeholder pair once a doc_all_res has reported a page at or below zero.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.playback.bean.models.LPDocViewUpdateModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomDocListModel;
import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DocSignalSelector extends SignalSelector {
    public List<PageSignal> docAddSignals= new ArrayList<>();
    public List<PageSignal> pendingSignals= new ArrayList<>();
    /**
     * Timeline searched through SignalIndexSearch; holds real page_change messages, copies made
     * from doc_all_res, the whiteboard placeholder and the retimed copies added by
     * insertPageChangeSignal.
     */
    public List<PageSignal> pageChangeSignals= new ArrayList<>();
    public List<PageSignal> docAllResSignals= new ArrayList<>();
    public List<PageSignal> pageAddSignals= new ArrayList<>();
    public List<PageSignal> extraSignals = new ArrayList<>();

    /**
     * Placeholder doc_add for a whiteboard with id "0"; the {board_url_height}, {board_url_width}
     * and {real_board_url} tokens are filled from the first page of a "wb" message.
     */
    public final String whiteboardDocTemplate = "{\n" +
            "  \"agent_id\": 0,\n" +
            "  \"agent_policy\": 3,\n" +
            "  \"doc\": {\n" +
            "    \"ext\": \".jpg\",\n" +
            "    \"id\": \"0\",\n" +
            "    \"name\": \"whiteboard\",\n" +
            "    \"page_info\": {\n" +
            "      \"height\": {board_url_height},\n" +
            "      \"is_doc\": false,\n" +
            "      \"total_pages\": 0,\n" +
            "      \"url\": \"{real_board_url}\",\n" +
            "      \"url_prefix\": \"{real_board_url}\",\n" +
            "      \"width\": {board_url_width}\n" +
            "    }\n" +
            "  },\n" +
            "  \"message_type\": \"doc_add\",\n" +
            "  \"offset_timestamp\": -1\n" +
            "}";
    /**
     * Filled by plain text replacement, and only doc_id sits inside quotes, so page, page_id and
     * offset_timestamp must be numeric text for the result to parse as JSON.
     */
    public final String pageChangeTemplate = "{\n" +
            "  \"agent_id\": 0,\n" +
            "  \"agent_policy\": 3,\n" +
            "  \"doc_id\": \"{doc_id}\",\n" +
            "  \"message_type\": \"page_change\",\n" +
            "  \"offset_timestamp\": {offset_timestamp},\n" +
            "  \"page\": {page},\n" +
            "  \"page_id\": {page_id},\n" +
            "  \"user_id\": \"0\"\n" +
            "}";

    /**
     * Set to false by any doc_all_res whose page is 0 or less; getSignals then removes the
     * whiteboard placeholders.
     */
    public boolean hasValidPages = true;
    /**
     * Both indexes are set only by the "wb" branch and record where its synthetic signals were
     * appended. -1 means no whiteboard signal is waiting to be removed.
     */
    public int docAddIndex = -1;
    public int pageChangeIndex = -1;
    /**
     * Runs two passes that each call insertPageChangeSignal at a found timeline position. The
     * first pass uses only doc view updates whose action is "stick". The second adds a page change
     * each time a doc entry's id differs from the entry before it; e.g. entries A, A, B, B, A give
     * inserts for B at its first entry and for A at its last one.
     */
    public void processSticks(List<JsonItem> docUpdateSignals,List<DocEntry> docEntries) {
        for (int i = 0; i < docUpdateSignals.size(); i++) {
            JsonItem docUpdateSignal = docUpdateSignals.get(i);
            // Each update's payload is read from its "value" object.
            LPDocViewUpdateModel updateModel = PBJsonUtils.parseJsonObject(docUpdateSignal.getData().get("value").getAsJsonObject(), LPDocViewUpdateModel.class);
            if (!"stick".equals(updateModel.action)) {
                continue;
            }
            String docId = updateModel.docId;
            int timestamp = docUpdateSignal.offsetTimestamp;
            int timestampMs = docUpdateSignal.offsetTimestampMs;
            // The position is searched with the millisecond offset, while both offsets go into the
            // inserted copy.
            int searchIndex = SignalIndexSearch.findIndex(pageChangeSignals, timestampMs);
            insertPageChangeSignal(docId, timestamp, timestampMs, searchIndex);
        }

        DocEntry lastEntry = null;
        for (int i = 0; i < docEntries.size(); i++) {
            DocEntry currentEntry = docEntries.get(i);
            // The first entry never inserts, because only a change between neighbours does.
            if (lastEntry != null && !TextUtils.equals(currentEntry.getDocId(), lastEntry.getDocId())) {
                String docId = currentEntry.getDocId();
                int timestamp = currentEntry.offsetTimestamp;
                int timestampMs = currentEntry.offsetTimestampMs;
                int searchIndex = SignalIndexSearch.findIndex(pageChangeSignals, timestampMs);
                insertPageChangeSignal(docId, timestamp, timestampMs, searchIndex);
            }
            lastEntry = currentEntry;
        }
    }

    public List<? extends JsonItem> getPageChangeSignals() {
        // A new list, so adding or removing on it leaves the timeline unchanged.
        return new ArrayList<>(pageChangeSignals);
    }

    /**
     * Joins distinct doc ids in first-seen order across doc_all_res, doc_add and page_add, each
     * followed by a comma; e.g. doc_all_res 7, then doc_add 7 and 0, give "7,0,", and no signals
     * give an empty string.
     */
    public String getDocIds() {
        Set<String> docIds=new LinkedHashSet<>();
        for (PageSignal docAllResSignal : docAllResSignals) {
            docIds.add(docAllResSignal.getDocId());
        }
        for (PageSignal docAddSignal : docAddSignals) {
            docIds.add(docAddSignal.getDocId());
        }
        for (PageSignal pageAddSignal : pageAddSignals) {
            docIds.add(pageAddSignal.getDocId());
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String docId : docIds) {
            stringBuilder.append(docId).append(",");
        }
        return stringBuilder.toString();
    }

    @Override
    public void clear() {
        // hasValidPages, docAddIndex and pageChangeIndex are reset here too.
        hasValidPages = true;
        docAddIndex = -1;
        pageChangeIndex = -1;
        docAddSignals.clear();
        pendingSignals.clear();
        docAllResSignals.clear();
        pageAddSignals.clear();
        extraSignals.clear();
        pageChangeSignals.clear();
    }

    @Override
    public boolean doSelector(String messageType, int timestamp, JsonObject jsonObject) {
        if ("doc_add".equals(messageType)) {
            // A doc_add without a "doc" object returns false and is stored nowhere.
            if (!jsonObject.has("doc")) {
                return false;
            }
            PageSignal pageSignal=new PageSignal(jsonObject,timestamp,messageType);
            JsonObject docObject = jsonObject.get("doc").getAsJsonObject();
            pageSignal.setDocId(docObject.get("id").getAsString());
            pageSignal.setName(docObject.get("name").getAsString());
            docAddSignals.add(pageSignal);
            return true;
        } else if ("page_change".equals(messageType)) {
            // doc_id and page are read unconditionally; offset_timestamp_ms, page_id and step are
            // set only when present.
            PageSignal pageSignal=new PageSignal(jsonObject,timestamp,messageType);
            if (jsonObject.has("offset_timestamp_ms")) {
                pageSignal.setOffsetTimestampMs(jsonObject.get("offset_timestamp_ms").getAsInt());
            }
            pageSignal.setDocId(jsonObject.get("doc_id").getAsString());
            pageSignal.setPage(jsonObject.get("page").getAsInt());
            if (jsonObject.has("page_id")) {
                pageSignal.setPageId(jsonObject.get("page_id").getAsInt());
            }
            if (jsonObject.has("step")) {
                pageSignal.setStep(jsonObject.get("step").getAsInt());
            }
            pageChangeSignals.add(pageSignal);
            return true;
        } else if ("wb".equals(messageType)) {
            JsonArray pageListJsonObject = jsonObject.get("doc").getAsJsonObject().get("page_list").getAsJsonArray();
            JsonObject pageObject = pageListJsonObject.get(0).getAsJsonObject();
            int width = pageObject.get("width").getAsInt();
            int height = pageObject.get("height").getAsInt();
            String url = pageObject.get("url").getAsString();
            String wbDoc = whiteboardDocTemplate.replace("{board_url_height}", String.valueOf(height))
                    .replace("{board_url_width}", String.valueOf(width))
                    .replace("{real_board_url}", url);
            JsonObject wbDocObject = PBJsonUtils.toJsonObject(wbDoc);
            PageSignal wbPageSignal=new PageSignal(wbDocObject,-1,"doc_add");
            wbPageSignal.setDocId("0");
            wbPageSignal.setPage(0);
            // The current size is the slot the next add fills, so this records the placeholder's
            // index.
            docAddIndex = docAddSignals.size();
            docAddSignals.add(wbPageSignal);

            String pageChange = pageChangeTemplate.replace("{doc_id}", "0")
                    .replace("{page}", "0")
                    .replace("{page_id}", "0")
                    .replace("{offset_timestamp}", "-1");
            JsonObject pageChangeObject = PBJsonUtils.toJsonObject(pageChange);
            PageSignal wbChangeSignal=new PageSignal(pageChangeObject,-1,"page_change");
            wbChangeSignal.setDocId("0");
            wbChangeSignal.setPage(0);
            pageChangeIndex = pageChangeSignals.size();
            pageChangeSignals.add(wbChangeSignal);
            return true;

        } else if ("doc_all_res".equals(messageType)) {
            // Records the document and also turns the message into a page_change with the same
            // doc, page, page_id and offset, so the timeline holds the page each document opened
            // on.
            PageSignal pageSignal=new PageSignal(jsonObject,timestamp,messageType);
            pageSignal.setDocId(jsonObject.get("doc_id").getAsString());
            docAllResSignals.add(pageSignal);

            String jsonStr = pageChangeTemplate.replace("{doc_id}", jsonObject.get("doc_id").getAsString())
                    .replace("{page}", jsonObject.get("page").getAsString())
                    .replace("{offset_timestamp}", jsonObject.get("offset_timestamp").getAsString())
                    .replace("{page_id}", jsonObject.get("page_id").getAsString());
            JsonObject pageChangeObject = PBJsonUtils.toJsonObject(jsonStr);
            PageSignal pageChangeSignal= new PageSignal(pageChangeObject,jsonObject.get("offset_timestamp").getAsInt(),"page_change");
            pageChangeSignal.setDocId(jsonObject.get("doc_id").getAsString());
            pageChangeSignal.setPage(jsonObject.get("page").getAsInt());
            pageChangeSignal.setPageId(jsonObject.get("page_id").getAsInt());
            if (jsonObject.has("offset_timestamp_ms")) {
                pageChangeSignal.setOffsetTimestampMs(jsonObject.get("offset_timestamp_ms").getAsInt());
            }
            // A page of 0 or below marks the pages as invalid for getSignals.
            if (pageChangeSignal.getPage() <= 0) {
                hasValidPages = false;
            }
            pageChangeSignals.add(pageChangeSignal);
            return true;
        } else if ("page_add".equals(messageType)) {
            PageSignal pageSignal=new PageSignal(jsonObject,timestamp,messageType);
            pageSignal.setDocId(jsonObject.get("doc_id").getAsString());
            pageAddSignals.add(pageSignal);
            return true;
        } else if ("page_del".equals(messageType)) {
            return true;
        }
        // Any other message type returns false.
        return false;
    }

    @Override
    public List<? extends JsonItem> slice(int left, int right, boolean flag) {
        List<PageSignal> jsonItems = new ArrayList<>();
        int startIndex = SignalIndexSearch.findIndex(pageChangeSignals, right);
        if (pageChangeSignals.size() > startIndex) {
            jsonItems.add(pageChangeSignals.get(startIndex));
        }
        return jsonItems;
    }

    /**
     * Acts only when the timeline has an entry at searchIndex and that entry belongs to another
     * document. It walks back from searchIndex to the nearest page change of docId and round-trips
     * its data through LPResRoomDocListModel to rewrite just the two offset fields. It then
     * inserts the retimed copy directly after the found entry. If no earlier entry has docId,
     * nothing is added.
     */
    public final void insertPageChangeSignal(String docId, int timestamp, int timestampMs, int searchIndex) {
        if (pageChangeSignals.size() > searchIndex && !TextUtils.equals(docId, pageChangeSignals.get(searchIndex).getDocId())) {
            for (int i = searchIndex; i >= 0; i--) {
                if (TextUtils.equals(docId, pageChangeSignals.get(i).getDocId())) {
                    PageSignal oldPageSignal = pageChangeSignals.get(i);
                    LPResRoomDocListModel docListModel = PBJsonUtils.parseJsonObject(oldPageSignal.getData(), LPResRoomDocListModel.class);
                    docListModel.offsetTimestamp = timestamp;
                    docListModel.offsetTimeStampMs = timestampMs;
                    JsonObject data=PBJsonUtils.toJsonObject(docListModel);
                    PageSignal pageSignal=new PageSignal(oldPageSignal, data, timestamp, timestampMs);
                    this.pageChangeSignals.add(searchIndex + 1, pageSignal);
                    break;
                }
            }
        }
    }

    /**
     * Returns doc_all_res, then doc_add, then page_add signals. When pages are invalid and the
     * whiteboard pair is still recorded, both placeholders are first removed by their stored index
     * and the indexes reset to -1, so the removal happens at most once until the next "wb" message
     * or clear.
     */
    public List<? extends JsonItem> getSignals() {
        List<JsonItem> signals = new ArrayList<>();
        signals.addAll(this.docAllResSignals);
        if(!hasValidPages && docAddIndex >= 0){
            this.docAddSignals.remove(docAddIndex);
            this.pageChangeSignals.remove(pageChangeIndex);
            docAddIndex = -1;
            pageChangeIndex = -1;
        }
        signals.addAll(docAddSignals);
        signals.addAll(pageAddSignals);
        return signals;
    }

    /**
     * Returns the page change found for time, or logs the sizes and returns null when the found
     * index is past the end of the timeline.
     */
    public JsonItem getPageChangeAt(int time) {
        int index = SignalIndexSearch.findIndex(pageChangeSignals, time);
        if (pageChangeSignals.size() > index) {
            return pageChangeSignals.get(index);
        } else {
            PlaybackLogReporter.getInstance().logInfo("DocSignalSelector offset=" + time + ", pageCountIndex=" + index + ", pageChangeSignals.size=" + pageChangeSignals.size());
            return null;
        }
    }

}
