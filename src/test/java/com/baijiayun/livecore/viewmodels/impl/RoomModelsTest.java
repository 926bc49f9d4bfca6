/*
 * Each test enters one or two clients into rooms of the LiveStandInServer with join, records what
 * one client's view model emits with record, acts from the other client, then polls with await
 * until the recording fills and asserts on the fields that came across. setUp registers the enter
 * codes that most tests share, on ROOM and ROOM + 1; some tests register their own rooms and codes
 * first. Every room entered through join is kept in entered, and quitRooms leaves them all after
 * each test. context and global reach the SDK context behind a client's chat view model, for the
 * models that LiveRoom has no getter for.
 */
package com.baijiayun.livecore.viewmodels.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.StandInRooms.await;
import static standin.StandInRooms.record;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPDivideGroupModel;
import com.baijiayun.livecore.models.LPDualTeacherInteractionModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livecore.models.LPLotteryResultModel;
import com.baijiayun.livecore.models.LPMessageAtUserModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageReferenceModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullListItem;
import com.baijiayun.livecore.models.LPQuestionPullResItem;
import com.baijiayun.livecore.models.LPQuestionPullResModel;
import com.baijiayun.livecore.models.LPQuizModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPWhisperListModel;
import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.LiveStandInServer;
import standin.StandInRooms;

/**
 * What the room's models carry from one client to another, by view model: chat, speak queue,
 * quiz, live show, media and dual teacher.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomModelsTest {
    /**
     * The room most tests share; ROOM + 1 is a second room that only the lottery test enters.
     */
    private static final long ROOM = 9601;
    private LiveStandInServer standIn;
    /**
     * Every room this test entered through join, in the order entered.
     */
    private final List<LiveRoom> entered = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIn = StandInRooms.server();
        // The tests join the -s codes as students and the -t codes as teachers, and several
        // clients may enter with the same code (the mention test joins two clients with models-s).
        standIn.addEnterCode("models-s", ROOM, 0);
        standIn.addEnterCode("models-t", ROOM, 1);
        standIn.addEnterCode("lottery-s", ROOM + 1, 0);
        standIn.addEnterCode("lottery-t", ROOM + 1, 1);
    }

    @After
    public void quitRooms() {
        // Runs after each test, passed or failed, so no client is left in a room of the server.
        entered.forEach(LiveRoom::quitRoom);
    }

    /**
     * Enters with the code under the given display name and keeps the room for quitRooms; an
     * exception from entering fails the test before anything is kept.
     */
    private LiveRoom join(String code, String name) throws Exception {
        LiveRoom room = StandInRooms.join(code, name);
        entered.add(room);
        return room;
    }

    /**
     * Reaches the SDK context by casting the chat view model to LPBaseViewModel; the cast throws
     * ClassCastException if the chat view model is of another type.
     */
    private static LPSDKContext context(LiveRoom room) {
        return ((LPBaseViewModel) room.getChatVM()).getLPSDKContext();
    }

    /**
     * The global view model carries the divide-group, red-packet, question-queue and cloud-video
     * observables used below.
     */
    private static LPGlobalViewModel global(LiveRoom room) {
        return context(room).getGlobalVM();
    }

    // ---------------------------------------------------------------- chat

    @Test
    public void aMentionNamesTheUserAndAQuoteTheMessage() throws Exception {
        LiveRoom ann = join("models-s", "Ann");
        LiveRoom bob = join("models-s", "Bob");
        // Bob records every message, so the first he gets is Ann's hello; Ann keeps only the
        // reply, so other messages reaching her cannot end her wait early.
        List<IMessageModel> atBob = record(bob.getChatVM().getObservableOfReceiveMessage().toObservable());
        List<IMessageModel> atAnn = record(ann.getChatVM().getObservableOfReceiveMessage().toObservable()
                .filter(m -> "me too".equals(m.getContent())));

        ann.getChatVM().sendMessage("hello");
        await(() -> !atBob.isEmpty());
        // The quote is built from the message as Bob received it, so its id is the one given to
        // hello on delivery.
        LPMessageReferenceModel quote = new LPMessageReferenceModel();
        quote.id = atBob.get(0).getId();
        quote.content = atBob.get(0).getContent();
        // Ann is mentioned by her own id and name; the assertions below check that the reply keeps
        // the mention's name and the quote's content and id.
        LPMessageAtUserModel mention = new LPMessageAtUserModel();
        mention.userId = ann.getCurrentUser().getUserId();
        mention.name = ann.getCurrentUser().getName();
        bob.getChatVM().sendMessage("me too", quote, Collections.singleton(mention));
        await(() -> !atAnn.isEmpty());
        // The cast reaches the at and reference fields and throws if the chat delivers another
        // IMessageModel type.
        LPMessageModel reply = (LPMessageModel) atAnn.get(0);
        assertEquals("Ann", reply.at.get(0).name);
        assertEquals("hello", reply.reference.content);
        assertEquals(quote.id, reply.reference.id);
    }

    @Test
    public void theWhisperListHoldsTheWhispersWithTheTalker() throws Exception {
        // The whisper goes from the teacher code to the student code.
        LiveRoom ann = join("models-t", "Amy");
        LiveRoom bob = join("models-s", "Ben");
        List<IMessageModel> whispered = record(bob.getChatVM().getObservableOfReceiveMessage().toObservable());
        List<LPWhisperListModel> lists = record(bob.getChatVM().getObservableOfWhisperList());

        ann.getChatVM().sendMessageToUser(bob.getCurrentUser(), "psst");
        // The whisper list is asked for only after the whisper reached Ben.
        await(() -> !whispered.isEmpty());
        // Asks for the whispers with Amy by her number, from offset 0; one page is expected, with
        // psst first and no more pages after it.
        bob.getChatVM().requestWhisperList(ann.getCurrentUser().getNumber(), 0);
        await(() -> !lists.isEmpty());
        assertEquals("psst", lists.get(0).messageList.get(0).getContent());
        assertTrue(!lists.get(0).hasMore);
    }

    @Test
    public void theForbidListNamesTheForbiddenStudent() throws Exception {
        LiveRoom teacher = join("models-t", "Tam");
        LiveRoom student = join("models-s", "Sy");
        // Only lists that hold someone are kept, so an empty forbid list sent earlier cannot end
        // the wait.
        List<LPResRoomForbidListModel> lists = record(teacher.getChatVM().getObservableOfForbidList()
                .filter(l -> !l.userList.isEmpty()));

        // Only true values are kept, so the wait ends when the student learns he is forbidden.
        List<Boolean> forbidden = record(student.getChatVM().getObservableOfIsSelfChatForbid().filter(f -> f));

        teacher.getChatVM().forbidChat(student.getCurrentUser(), 60);
        await(() -> !forbidden.isEmpty());
        // The forbid list is asked for only after the forbid reached the student.
        teacher.getChatVM().requestForbidList();
        await(() -> !lists.isEmpty());
        assertEquals(student.getCurrentUser().getNumber(), lists.get(0).userList.get(0).getNumber());
    }

    @Test
    public void theTeacherTalksOnAChannelWhileAllAreForbidden() throws Exception {
        // Room 3500 is registered for this test alone.
        standIn.addEnterCode("forbid-all-s", 3500, 0);
        standIn.addEnterCode("forbid-all-t", 3500, 1);
        LiveRoom teacher = join("forbid-all-t", "Tio");
        LiveRoom student = join("forbid-all-s", "Sue");
        List<IMessageModel> heard = record(student.getChatVM().getObservableOfReceiveMessage().toObservable()
                .filter(m -> "quiet please".equals(m.getContent())));

        teacher.getChatVM().requestForbidAllChat(true);
        // await polls the teacher's status until forbid-all is on.
        await(() -> teacher.getChatVM().getForbidAllChatStatus());
        // The message goes on the channel main; the test passes once the student receives it while
        // forbid-all is on.
        teacher.getChatVM().sendMessage("quiet please", "main");
        await(() -> !heard.isEmpty());
    }

    // ---------------------------------------------------------------- online users and groups

    @Test
    public void aBlockedUserIsListedUntilFreed() throws Exception {
        LiveRoom teacher = join("models-t", "Tao");
        LiveRoom student = join("models-s", "Sol");
        // map(ArrayList::new) copies each emitted list, so every entry is a snapshot that later
        // changes to the view model's list cannot alter.
        List<List<IUserModel>> lists = record(teacher.getOnlineUserVM().getObservableOfBlockedUserList()
                .map(ArrayList::new));

        // Kicks the student with the flag true; the test then expects him in the latest
        // blocked-user list.
        teacher.getOnlineUserVM().requestKickOutUser(student.getCurrentUser().getUserId(), true);
        // The latest snapshot is read because the list may be emitted more than once.
        await(() -> !lists.isEmpty() && !lists.get(lists.size() - 1).isEmpty());
        assertEquals(student.getCurrentUser().getNumber(), lists.get(lists.size() - 1).get(0).getNumber());
        // Freed by number; the wait ends when the latest snapshot is empty again.
        teacher.getOnlineUserVM().freeBlockedUser(student.getCurrentUser().getNumber());
        await(() -> lists.get(lists.size() - 1).isEmpty());
    }

    @Test
    public void theGroupsOfADivisionReachTheStudent() throws Exception {
        LiveRoom teacher = join("models-t", "Tex");
        LiveRoom student = join("models-s", "Sky");
        List<LPDivideGroupModel> divisions = record(global(student).getObservableOfDivideGroup());
        // Group info comes from the student's room server, not from the global view model.
        List<LPResRoomGroupInfoModel> infos = record(context(student).getRoomServer().getObservableOfGroupInfo());

        // A division of one group, Red with id 1, holding just the student's number.
        LPDivideGroupModel division = new LPDivideGroupModel();
        LPDivideGroupModel.Group red = new LPDivideGroupModel.Group();
        red.id = 1;
        red.name = "Red";
        red.userNumbers = Collections.singletonList(student.getCurrentUser().getNumber());
        division.groups = Collections.singletonList(red);
        global(teacher).requestDivideGroup(division);
        await(() -> !divisions.isEmpty());
        assertEquals("Red", divisions.get(0).groups.get(0).name);
        // The student's group-info request must return the same group; there the groups come as an
        // array.
        student.getOnlineUserVM().requestGroupInfoReq();
        await(() -> !infos.isEmpty());
        assertEquals("Red", infos.get(0).groups[0].name);
    }

    // ---------------------------------------------------------------- speak queue

    @Test
    public void theTeacherReadsTheInviteAnswer() throws Exception {
        LiveRoom teacher = join("models-t", "Tom");
        LiveRoom student = join("models-s", "Sue");
        // The invite is recorded on the student, the answer on the teacher.
        List<LPSpeakInviteModel> invites = record(student.getSpeakQueueVM().getObservableOfSpeakInvite());
        List<LPSpeakInviteConfirmModel> answers = record(teacher.getSpeakQueueVM().getObservableOfSpeakInviteRes());

        teacher.getSpeakQueueVM().sendSpeakInviteReq(student.getCurrentUser().getUserId(), true);
        await(() -> !invites.isEmpty());
        // The student answers 1; the teacher must read back that value and the student's user id.
        student.getSpeakQueueVM().sendSpeakInvite(1);
        await(() -> !answers.isEmpty());
        assertEquals(1, answers.get(0).confirm);
        assertEquals(student.getCurrentUser().getUserId(), answers.get(0).userId);
    }

    // ---------------------------------------------------------------- quiz

    @Test
    public void aQuizReachesTheStudentAndHisSubmitTheTeacher() throws Exception {
        LiveRoom teacher = join("models-t", "Tia");
        LiveRoom student = join("models-s", "Stu");
        List<LPJsonModel> started = record(student.getQuizVM().getObservableOfQuizStart());
        // Only results whose data holds a solution are kept, so other quiz results cannot end the
        // wait.
        List<LPJsonModel> submitted = record(student.getQuizVM().getObservableOfQuizRes().filter(r -> r.data.has("solution")));

        // A quiz of one question, q1, with options 1 and 2.
        LPQuizModel quiz = new LPQuizModel();
        quiz.title = "Sums";
        LPQuizModel.Question question = new LPQuizModel.Question();
        question.id = "q1";
        question.content = "1 + 1 ?";
        question.options = java.util.Arrays.asList("1", "2");
        quiz.questions = Collections.singletonList(question);
        // The saved quiz gets its id from the server, so it is read back from the quiz list below.
        teacher.getQuizVM().saveQuiz(quiz);
        List<List<LPQuizModel>> lists = new ArrayList<>();
        // Each poll subscribes to the quiz list again while the latest list is empty, so the list
        // is asked for again until the saved quiz shows; every subscription adds its lists to the
        // same recording.
        await(() -> {
            if (lists.isEmpty() || lists.get(lists.size() - 1).isEmpty()) {
                teacher.getQuizVM().getObservableOfListQuiz().subscribe(lists::add);
            }
            return !lists.isEmpty() && !lists.get(lists.size() - 1).isEmpty();
        });
        long id = lists.get(lists.size() - 1).get(0).id;

        teacher.getQuizVM().requestQuizStart(String.valueOf(id), false);
        await(() -> !started.isEmpty());
        // The student reads quiz_id from the start's JSON data and asks for the quiz by that id.
        String quizId = started.get(0).data.get("quiz_id").getAsString();
        List<LPQuizModel> info = record(student.getQuizVM().getObservableOfQuizInfo(Long.parseLong(quizId)));
        await(() -> !info.isEmpty());
        assertEquals("1 + 1 ?", info.get(0).questions.get(0).content);

        // The student answers q1 with 2 and then sends the quiz request; the wait ends on a result
        // carrying the solution.
        student.getQuizVM().submitQuiz(quizId, Collections.singletonMap("q1", "2"));
        student.getQuizVM().sendQuizReq();
        await(() -> !submitted.isEmpty());
        // The teacher's detail of the quiz must list the student's number and his answer to q1.
        List<LPQuizModel> detail = record(teacher.getQuizVM().getObservableOfQuizDetail(id, LPConstants.LPExamQuizType.Quiz));
        await(() -> !detail.isEmpty());
        assertEquals(student.getCurrentUser().getNumber(), detail.get(0).submits.get(0).userNumber);
        assertEquals("2", detail.get(0).submits.get(0).solution.get("q1"));
        List<String> export = record(teacher.getQuizVM().getObservableOfExportUrl(id, LPConstants.LPExamQuizType.Quiz));
        await(() -> !export.isEmpty());
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // body of the export; the file must hold a row beginning with the student's number and the
        // name Stu.
        try (java.util.Scanner csv = new java.util.Scanner(new java.net.URL(export.get(0)).openStream()).useDelimiter("\\A")) {
            assertTrue(csv.next().contains(student.getCurrentUser().getNumber() + ",Stu,"));
        }
    }

    // ---------------------------------------------------------------- toolbox

    @Test
    public void aLotteryNamesItsWinners() throws Exception {
        LiveRoom teacher = join("lottery-t", "Ty");
        // The student is kept only in entered; the winner is read by name.
        join("lottery-s", "Si");
        List<LPLotteryResultModel> results = record(teacher.getToolBoxVM().getObservableOfLottery());

        // The server draws in the lottery room and returns the command id, which the teacher's
        // result must carry.
        long id = standIn.drawLottery(ROOM + 1, 1);
        await(() -> !results.isEmpty());
        assertEquals(id, results.get(0).commandId);
        assertEquals("Si", results.get(0).winners.get(0).getName());
    }

    @Test
    public void aRedPacketAndAPublishedQuestionReachTheStudent() throws Exception {
        LiveRoom teacher = join("models-t", "Tal");
        LiveRoom student = join("models-s", "Sia");
        // The red packet comes through the global view model, the published question through the
        // toolbox view model.
        List<LPRedPacketModel> packets = record(global(student).getObservableOfRedPacket());
        List<LPQuestionPubModel> questions = record(student.getToolBoxVM().getObservableOfQuestionPub());

        // The student must receive the packet's id and count.
        LPRedPacketModel packet = new LPRedPacketModel();
        packet.id = 5;
        packet.amount = 100;
        packet.count = 3;
        global(teacher).requestRedPacket(packet);
        await(() -> !packets.isEmpty());
        assertEquals(5, packets.get(0).id);
        assertEquals(3, packets.get(0).count);
        // The published question is sent with an empty category model; the student must receive
        // its id.
        LPQuestionPubTriggerModel question = new LPQuestionPubTriggerModel();
        question.id = "q9";
        question.status = 1;
        question.categoryModel = new LPQuestionPullResModel.LPQuestionCategoryModel();
        teacher.getToolBoxVM().requestQuestionPub(question);
        await(() -> !questions.isEmpty());
        assertEquals("q9", questions.get(0).id);
    }

    @Test
    public void aStudentsQuestionReachesTheTeacher() throws Exception {
        // Room 3201 gets enable_live_question_answer in its partner config before anyone enters
        // it.
        standIn.getPartnerConfig(3201).addProperty("enable_live_question_answer", 1);
        standIn.addEnterCode("question-s", 3201, 0);
        standIn.addEnterCode("question-t", 3201, 1);
        LiveRoom teacher = join("question-t", "Tia");
        LiveRoom student = join("question-s", "Sol");
        List<List<LPQuestionPullResItem>> queues = record(global(teacher).getObservableOfQuestionQueue());

        // The send's return value must be null; the question then has to show up in the teacher's
        // queue.
        assertNull(student.getToolBoxVM().requestQuestionSend("why?"));
        await(() -> !queues.isEmpty());
        // The first item of the first queue snapshot, with its sender's name.
        LPQuestionPullListItem question = queues.get(0).get(0).itemList.get(0);
        assertEquals("why?", question.content);
        assertEquals("Sol", question.from.getName());
    }

    // ---------------------------------------------------------------- live show

    @Test
    public void likesAndGiftsReachTheTeacher() throws Exception {
        LiveRoom teacher = join("models-t", "Ted");
        LiveRoom student = join("models-s", "Sam");
        List<Integer> likes = record(teacher.getLiveShowVM().getObservableOfLiveLikeCountChange());
        List<List<LPLiveGiftModel>> gifts = record(teacher.getLiveShowVM().getObservableOfSendGift());

        student.getLiveShowVM().requestSendLiveLike(3);
        // Waits until a count of 3 was emitted, whatever counts came before it.
        await(() -> likes.contains(3));
        // The first constructor argument is the gift id, which the teacher must read back as 7
        // with the sender's name.
        LPLiveGiftModel gift = new LPLiveGiftModel(7, 0, 0, false);
        gift.count = 2;
        student.getLiveShowVM().requestSendGift(gift);
        await(() -> !gifts.isEmpty());
        assertEquals(7, gifts.get(0).get(0).giftId);
        assertEquals("Sam", gifts.get(0).get(0).name);
    }

    @Test
    public void theTeacherSeesTheRoomsGoods() throws Exception {
        // The goods are added before the teacher enters, so the products emitted on entering
        // include it.
        com.google.gson.JsonObject pen = new com.google.gson.JsonObject();
        pen.addProperty("id", "g1");
        pen.addProperty("name", "Pen");
        standIn.addGoods(ROOM, pen);
        LiveRoom teacher = join("models-t", "Tad");
        List<List<LPLiveProductModel>> lists = record(teacher.getLiveShowVM().getObservableOfSellProducts());
        await(() -> !lists.isEmpty() && !lists.get(lists.size() - 1).isEmpty());
        assertEquals("g1", lists.get(lists.size() - 1).get(0).getId());
    }

    @Test
    public void puttingAProductOnKeepsTheOnesOnAPageNotLoaded() throws Exception {
        standIn.addEnterCode("shelf-t", 3501, 1);
        standIn.addEnterCode("shelf-a", 3501, 2);
        // PAGE_SIZE + 1 goods, g1 onward, so one page leaves exactly one goods unloaded.
        for (int i = 1; i <= LPLiveShowViewModel.PAGE_SIZE + 1; i++) {
            com.google.gson.JsonObject goods = new com.google.gson.JsonObject();
            goods.addProperty("id", "g" + i);
            goods.addProperty("name", "Goods " + i);
            standIn.addGoods(3501, goods);
        }
        LiveRoom teacher = join("shelf-t", "Tal");
        LiveRoom assistant = join("shelf-a", "Ada");
        // Both clients wait until exactly one page is loaded.
        await(() -> teacher.getLiveShowVM().getSellProductsAll().size() == LPLiveShowViewModel.PAGE_SIZE
                && assistant.getLiveShowVM().getSellProductsAll().size() == LPLiveShowViewModel.PAGE_SIZE);
        // Only the teacher loads the next page, which brings the one remaining goods.
        teacher.getLiveShowVM().requestNextPage();
        await(() -> teacher.getLiveShowVM().getSellProductsAll().size() == LPLiveShowViewModel.PAGE_SIZE + 1);

        // The teacher puts g21 on sale; the wait reads the assistant's shelfIds field through the
        // LPLiveShowViewModel cast until the id is there.
        teacher.getLiveShowVM().requestChangeSaleState("g21", true);
        LPLiveShowViewModel shelfOfAssistant = (LPLiveShowViewModel) assistant.getLiveShowVM();
        await(() -> shelfOfAssistant.shelfIds != null && java.util.Arrays.asList(shelfOfAssistant.shelfIds).contains("g21"));
        // The assistant then puts g1 on sale; the teacher must see g1 and must still have g21 on
        // sale afterwards.
        assistant.getLiveShowVM().requestChangeSaleState("g1", true);
        await(() -> onSale(teacher).contains("g1"));
        assertTrue(onSale(teacher).contains("g21"));
    }

    /**
     * The ids of the room's products on sale, in the order of that list.
     */
    private static List<String> onSale(LiveRoom room) {
        List<String> ids = new ArrayList<>();
        room.getLiveShowVM().getProductsOnSale().forEach(p -> ids.add(p.getId()));
        return ids;
    }

    // ---------------------------------------------------------------- media and dual teacher

    @Test
    public void aCloudVideoStatusReachesTheStudent() throws Exception {
        LiveRoom teacher = join("models-t", "Tod");
        LiveRoom student = join("models-s", "Sid");
        List<LPPlayCloudVideoModel> videos = record(global(student).getObservableOfPlayCloudVideo());

        // The teacher broadcasts a paused status for f1; the student must receive the same status
        // value.
        context(teacher).getMediaVM().sendBroadcastOfCloudVideoStatus("f1", LPConstants.LPCloudVideoStatus.Pause);
        await(() -> !videos.isEmpty());
        assertEquals(LPConstants.LPCloudVideoStatus.Pause.getStatus(), videos.get(0).status);
    }

    @Test
    public void anInteractionEffectReachesTheStudent() throws Exception {
        LiveRoom teacher = join("models-t", "Tim");
        LiveRoom student = join("models-s", "Sal");
        List<LPDualTeacherInteractionModel> effects = record(student.getDualTeacherVM().getDualTeacherInteractionEffect());

        // The student's dual-teacher support type must be set before the effect is sent.
        assertTrue(student.getDualTeacherVM().getDualTeacherSupportInterfaceType() != null);
        // A praise from the teacher's number to the student's number, which the student must
        // receive as the same effect.
        teacher.getDualTeacherVM().requestDualTeacherInteractionEffect(LPConstants.LPDualTeacherInteractionEffect.Praise,
                teacher.getCurrentUser().getNumber(), student.getCurrentUser().getNumber());
        await(() -> !effects.isEmpty());
        assertEquals(LPConstants.LPDualTeacherInteractionEffect.Praise, effects.get(0).value);
    }
}
