// Stand-in for the settings navigation listener of the vendor's live UI library: the pages the navigation list opens.
package live.setting.navigation.listener;

public interface Navigation2OtherFragmentListener {
    void toCamera();

    void toMic();

    void toRoomControl();

    void toCoursewareRelated();

    void toRoomBeauty();

    void toOther();
}
