package live.setting.navigation.listener;

/**
 * The settings dialog's host: the navigation list asks it for the page to show.
 */
public interface Navigation2OtherFragmentListener {
    void toCamera();

    void toMic();

    void toRoomControl();

    void toCoursewareRelated();

    void toRoomBeauty();

    void toOther();
}
