// Stand-in for the handwriting pad SDK's pen data packet (a device SDK that can't be had here),
// under the name the code uses: the pen's position on the pad (x, y), its position mapped to the
// work region (tx, ty), its pressure and its pen status, as LPMotionEvent reads them.
package android_serialport_api;

public class c {
    public float x;
    public float y;
    public float tx;
    public float ty;
    public float pressure;
    public int penStatus;
}
