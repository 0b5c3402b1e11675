/*
 * Holds one static map of animation JSON shared by the whole process; register swaps its whole
 * content and getAnimation reads it, both under the class lock.
 */
package de.valvidex.core.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The Lottie animations the server sent with the resources, as JSON text by file name. Each
 * register replaces the animations of the previous session.
 */
public final class AnimationRegistry
{
    private static final Map<String, String> animations = new HashMap<>();

    private AnimationRegistry()
    {
    }

    public static synchronized void register(Map<String, String> serverAnimations)
    {
        // Clearing first means a null argument leaves the registry empty rather than keeping the
        // old animations.
        animations.clear();
        if (serverAnimations != null)
        {
            animations.putAll(serverAnimations);
        }
    }

    /**
     * The JSON of the animation with that file name, or null when the server sent none.
     */
    public static synchronized String getAnimation(String key)
    {
        return animations.get(key);
    }
}
