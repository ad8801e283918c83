/*
 * Declares the entry points of the native alienattack library, which the static block loads when
 * the class is first used, so every method here runs in native code.
 */
package lorlelio.alienattack;

public class GL2JNILib {
	
	static {
        System.loadLibrary("alienattack");
	}
	
    public static native void init(int width, int height);
    public static native void step();
    
    public static native void gameStart ();
    public static native void gameEnd ();
    public static native void deviceCreated ();
    public static native void setJoysticks (float leftX, float leftY, float rightX, float rightY);
    public static native int[] GetSoundArray ();
    public static native boolean SetWritePath (String path);
    public static native boolean SetReadPath (String path);
}
