// Stand-in for the string helper that an obfuscator left under androidx.camera.core (it is not part
// of CameraX, and no registry serves it). It decodes nothing: it hands back the text it is given,
// as the one caller passes a plain literal.
package androidx.camera.core;

public final class u1300 {
    private u1300() {
    }

    public static String ᅮ(String text) {
        return text;
    }
}
