/*
 * Stand-in for Glide's Transition (see com/bumptech/glide/Glide.java): the stand-in delivers
 * resources without a transition (null).
 */
package com.bumptech.glide.request.transition;

/**
 * Has no methods, unlike Glide's Transition.
 */
public interface Transition<R> {
}
