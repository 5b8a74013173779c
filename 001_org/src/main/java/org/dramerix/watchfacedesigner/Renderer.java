/*
 * A single background thread, started when the class is first loaded, rerenders layers queued
 * through the static methods. Callers add layers to a pending list. The thread repeatedly takes a
 * snapshot of that list, rerenders the snapshot in parallel, then sleeps in 50 ms steps until more
 * work arrives. A container whose child layers are still pending or in progress is put back in the
 * pending list so it renders after them, and progress goes to the optional status consumer as
 * (busy, remaining count).
 */
package org.dramerix.watchfacedesigner;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dramerix.watchfacedesigner.layers.AbstractLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;

public class Renderer {

    /**
     * The one worker shared by all static methods; the static block below starts it during class
     * initialization, before any of these methods can queue work.
     */
    public static RenderingThread renderer = new RenderingThread();
    /**
     * Receives (true, remaining) while work is pending or running and (false, 0) once both lists
     * are empty; it may be called from caller threads and from parallel-stream worker threads.
     */
    public static BiConsumer<Boolean, Integer> renderingStatusConsumer;

    static {
        renderer.start();
    }

    public static void addLayerToRender(Layer layer) {
        renderer.addLayerToRender(layer);
    }

    public static boolean isRendering(Layer layer) {
        return renderer.isRendering(layer);
    }

    public static void stopRendering() {
        renderer.stopRendering();
    }

    /**
     * Only removes a pending layer; a layer already in the running snapshot still finishes.
     */
    public static void stopRendering(Layer layer) {
        renderer.stopRendering(layer);
    }

    public static boolean isRendering() {
        return renderer.isRendering();
    }

    public static void setRenderingStatusConsumer(BiConsumer<Boolean, Integer> consumer) {
        renderingStatusConsumer = consumer;
    }

    private static class RenderingThread extends Thread {

        public boolean rendering = false;
        private Object sync = new Object();
        private List<Layer> layersToRender = Collections.synchronizedList(new LinkedList<>());
        private volatile List<Layer> layersRendering = Collections.synchronizedList(new LinkedList<>());

        /**
         * A layer already pending or being rendered is not queued again. Example: with 2 running
         * and 1 pending, queuing a new layer reports (true, 4).
         */
        public void addLayerToRender(Layer layer) {
            if (!isRendering(layer)) {
                layersToRender.add(layer);
                if (renderingStatusConsumer != null) {
                    renderingStatusConsumer.accept(true, layersRendering.size() + layersToRender.size());
                }
            }
        }

        private List<Layer> getLayersToRenderAndClear() {
            // Locking the synchronized list's own monitor makes the copy and the clear one step,
            // so a layer added in between is not lost.
            synchronized (layersToRender) {
                List<Layer> aux = new LinkedList<>(layersToRender);
                layersToRender.clear();
                return aux;
            }
        }


        @Override
        public void run() {
            do {
                if (layersToRender.size() > 0) {
                    //Copy layers to render, and clear the pending for rendering list
                    List<Layer> toRender = getLayersToRenderAndClear();
                    // A new list replaces the field rather than being filled in place; the field
                    // is volatile so isRendering on other threads reads the new snapshot.
                    layersRendering = Collections.synchronizedList(new LinkedList<>(toRender));
                    AtomicInteger numRendered = new AtomicInteger(0);

                    //Render each layer in separate thread using parallelStream, if a layer has layers to render,
                    //then defer its own rendering to the next loop
                    toRender.parallelStream().forEach((l) -> {
                        try {
                            if (l instanceof LayerContainer) {
                                // A child counts as busy if it is in either list, including this
                                // same snapshot; the container is then requeued for the next pass
                                // instead of rendering before its children.
                                boolean hasChild = ((LayerContainer) l).getLayers().stream().anyMatch(this::isRendering);
                                if (hasChild) {
                                    if (!layersToRender.contains(l)) {
                                        layersToRender.add(l);
                                    }
                                } else {
                                    l.forceRerender();
                                }
                            } else {
                                l.forceRerender();
                            }
                        } catch (Exception e) {
                            System.out.println("Error rendering layer " + l);
                            e.printStackTrace();
                        }
                        numRendered.incrementAndGet();
                        if (renderingStatusConsumer != null) {
                            // Remaining count example: 3 in the snapshot, 1 container requeued, 2
                            // finished gives 3 + 1 - 2 = 2.
                            renderingStatusConsumer.accept(true, layersRendering.size() + layersToRender.size() - numRendered.get());
                        }
                    });
                    // Runs only after forEach returns, which waits for every parallel item to
                    // finish.
                    layersRendering.clear();
                }
                //Notify if rendering stopped
                if (!isRendering() && renderingStatusConsumer != null) {
                    renderingStatusConsumer.accept(false, 0);
                }

                //Sleep until there are layers to render
                while (!isRendering() && !interrupted()) {
                    try {
                        sleep(50);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(AbstractLayer.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } while (!interrupted());

        }

        private boolean isRendering(Layer layer) {
            // Membership uses each list's contains, so it follows the layer's equals method.
            return layersToRender.contains(layer) || layersRendering.contains(layer);
        }

        private void stopRendering() {
            layersToRender.clear();
            layersRendering.clear();
        }

        private void stopRendering(Layer layer) {
            layersToRender.remove(layer);
        }

        private boolean isRendering() {
            return !layersToRender.isEmpty() || !layersRendering.isEmpty();
        }
    }
}
