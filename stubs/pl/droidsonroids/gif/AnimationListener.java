// Stand-in for the GIF library: hears each time a GifDrawable finishes one pass of its animation.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted();
}
