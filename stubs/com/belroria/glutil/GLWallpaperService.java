// Stand-in for the GLWallpaperService library (a GL live-wallpaper base), which no registry serves.
// Only its Renderer is used: the interface that glutil's renderers implement, GLSurfaceView.Renderer
// under that name.
package com.belroria.glutil;

import android.opengl.GLSurfaceView;

public class GLWallpaperService {
    public interface Renderer extends GLSurfaceView.Renderer {
    }
}
