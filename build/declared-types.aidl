// Types that the .aidl files in src/main/aidl name but that are not made from them: the
// framework's, and the project's hand-written binder interfaces (build/android.sh passes this
// file to aidl with -p).
parcelable android.os.Bundle;
interface com.qualefen.coreservice.IHWService;
interface com.qualefen.coreservice.listener.ITextListener;
interface com.qualefen.coreservice.listener.IToneListener;
