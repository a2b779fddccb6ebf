package com.belroria.glutil;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.belroria.mywallpaper.MyWallpaperService6_1;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    /** A GL10 that records the calls a renderer makes, as a GL surface would receive them. */
    static GL10 recording(final List<String> calls) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
            return null;
        });
    }

    @Test
    public void theRendererDrawsTheCurrentScreensPictureOnTheSurfacesViewport() {
        List<String> calls = new ArrayList<String>();
        GL10 gl = recording(calls);
        MyWallpaperService6_1.screenNo = 3;
        MyWallpaperService6_1.transBG[3] = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        MyWallpaperService6_1.transBG_loadDone[3] = true;
        for (GLWallpaperService.Renderer renderer : new GLWallpaperService.Renderer[] {
                new GLMyRenderer(RuntimeEnvironment.getApplication()), new MyRenderer(RuntimeEnvironment.getApplication(), 1, 1) }) {
            calls.clear();
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, 360, 640);
            renderer.onDrawFrame(gl);
            assertTrue(calls.toString(), calls.contains("glViewport[0, 0, 360, 640]"));
            assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("glBindTexture")));
            assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("glDrawElements")));
            MyWallpaperService6_1.transBG_loadDone[3] = true;
        }
    }

    @Test
    public void theClipShowDrawsItsQuadBeforeAnyClipFolderExists() {
        List<String> calls = new ArrayList<String>();
        PicShowAllClip show = new PicShowAllClip(RuntimeEnvironment.getApplication(), 360, 640);
        show.draw(recording(calls));
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("glDrawElements")));
    }
}
