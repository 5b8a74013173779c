/*
 * Maps a progress value through one abstract method, with three shared stateless presets and an
 * inverse that wraps any function. For inputs 0 and 1, each preset returns 0 and 1.
 */
package org.dramerix.watchfacedesigner.layers.utils;

public abstract class ProgressFunction {
    public static final ProgressFunction FAST = new Fast(), SLOW = new Slow(), LINEAR = new Linear();

    public static class Linear extends ProgressFunction {
        @Override
        public double getProgress(double progress) {
            return progress;
        }
    }

    public static class Slow extends ProgressFunction {
        @Override
        public double getProgress(double progress) {
            // At 0.5 this gives sin(π/4) ≈ 0.707, ahead of Linear.
            return Math.sin((Math.PI * progress) / 2);
        }
    }

    public static class Fast extends ProgressFunction {
        @Override
        public double getProgress(double progress) {
            // At 0.5 this gives 1 − 0.707 ≈ 0.293, behind Linear.
            return 1 - Math.sin((1 - progress) * Math.PI / 2);
        }
    }

    abstract public double getProgress(double progress);

    public ProgressFunction inverse() {
        return new ProgressFunction() {

            @Override
            public double getProgress(double progress) {
                // Calls the wrapped function on every call and flips its result.
                return 1 - ProgressFunction.this.getProgress(progress);
            }
        };
    }
}
