/*
 * A GraphicsEngine subclass that sends each overridden call to a function stored under the
 * method's name in a shared persistent map, or to the GraphicsEngine version when no function is
 * stored. Each call looks the name up again, so a map set through __initClojureFnMappings or
 * merged in through __updateClojureFnMappings changes how later calls behave without rebuilding
 * the engine. A found function always receives this first, then the call's arguments, with boolean
 * and float values boxed. Its result is cast back to the declared return type. The keys are plain
 * method names, so the three createLayout overloads share the key "createLayout" and one function
 * must handle two, three or four arguments.
 */
package metabase.pulse.render.png.proxy$org.fit.cssbox.awt;

import clojure.lang.IFn;
import clojure.lang.IPersistentCollection;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import org.fit.cssbox.awt.GraphicsEngine;
import org.fit.cssbox.css.DOMAnalyzer;
import org.fit.cssbox.css.FontTable;
import org.fit.cssbox.layout.BrowserConfig;
import org.fit.cssbox.layout.Dimension;
import org.fit.cssbox.layout.ElementBox;
import org.fit.cssbox.layout.Rectangle;
import org.fit.cssbox.layout.Viewport;
import org.fit.cssbox.layout.VisualContext;
import org.fit.cssbox.render.BoxRenderer;
import org.w3c.dom.Element;

public class GraphicsEngine$ff19274a extends GraphicsEngine implements IProxy {
   /**
    * Volatile, so a map stored by one thread is seen by calls on other threads. It stays null
    * until the init method runs; RT.get on a null map returns null, so until then every method
    * runs the GraphicsEngine version.
    */
   private volatile IPersistentMap __clojureFnMap;

   /**
    * Forwards to GraphicsEngine unchanged. The map is still null here, so any overridden method
    * reached during superclass construction runs the GraphicsEngine version.
    */
   public GraphicsEngine$ff19274a(Element element, DOMAnalyzer analyzer, URL url) {
      super(element, analyzer, url);
   }

   public GraphicsEngine$ff19274a(Element element, DOMAnalyzer analyzer, Dimension dimension, URL url) {
      super(element, analyzer, dimension, url);
   }

   /**
    * Replaces the whole map; entries from earlier maps are dropped.
    */
   public void __initClojureFnMappings(IPersistentMap map) {
      this.__clojureFnMap = map;
   }

   public void __updateClojureFnMappings(IPersistentMap map) {
      // Conjoining a map onto a persistent map merges its entries, and the new ones win on equal
      // keys. For example, {"getImage" f} updated with {"getImage" g, "redrawBoxes" h} leaves g
      // and h stored. The old map is not changed; the field is pointed at the merged copy.
      this.__clojureFnMap = (IPersistentMap)((IPersistentCollection)this.__clojureFnMap).cons(map);
   }

   public IPersistentMap __getClojureFnMappings() {
      return this.__clojureFnMap;
   }

   /**
    * Wrapped in try because super.clone can throw the checked CloneNotSupportedException and
    * IFn.invoke declares Exception; both pass through rethrow as they are.
    */
   public Object clone() {
      try {
         Object fn = RT.get(this.__clojureFnMap, "clone");
         return fn != null ? ((IFn)fn).invoke(this) : super.clone();
      } catch (Throwable thrown) {
         // rethrow never returns, but writing throw lets the method compile without a return after
         // the catch.
         throw rethrow(thrown);
      }
   }

   public boolean getAutoMediaUpdate() {
      Object fn = RT.get(this.__clojureFnMap, "getAutoMediaUpdate");
      // The cast then unboxes the result. A function returning a non-Boolean fails with
      // ClassCastException, and one returning nil fails with NullPointerException.
      return fn != null ? (Boolean)((IFn)fn).invoke(this) : super.getAutoMediaUpdate();
   }

   public boolean getAutoSizeUpdate() {
      Object fn = RT.get(this.__clojureFnMap, "getAutoSizeUpdate");
      return fn != null ? (Boolean)((IFn)fn).invoke(this) : super.getAutoSizeUpdate();
   }

   public URL getBaseUrl() {
      Object fn = RT.get(this.__clojureFnMap, "getBaseUrl");
      return fn != null ? (URL)((IFn)fn).invoke(this) : super.getBaseUrl();
   }

   public BrowserConfig getConfig() {
      Object fn = RT.get(this.__clojureFnMap, "getConfig");
      return fn != null ? (BrowserConfig)((IFn)fn).invoke(this) : super.getConfig();
   }

   public DOMAnalyzer getDecoder() {
      Object fn = RT.get(this.__clojureFnMap, "getDecoder");
      return fn != null ? (DOMAnalyzer)((IFn)fn).invoke(this) : super.getDecoder();
   }

   public BufferedImage getImage() {
      Object fn = RT.get(this.__clojureFnMap, "getImage");
      return fn != null ? (BufferedImage)((IFn)fn).invoke(this) : super.getImage();
   }

   public Graphics2D getImageGraphics() {
      Object fn = RT.get(this.__clojureFnMap, "getImageGraphics");
      return fn != null ? (Graphics2D)((IFn)fn).invoke(this) : super.getImageGraphics();
   }

   public BoxRenderer getRenderer() {
      Object fn = RT.get(this.__clojureFnMap, "getRenderer");
      return fn != null ? (BoxRenderer)((IFn)fn).invoke(this) : super.getRenderer();
   }

   public ElementBox getRootBox() {
      Object fn = RT.get(this.__clojureFnMap, "getRootBox");
      return fn != null ? (ElementBox)((IFn)fn).invoke(this) : super.getRootBox();
   }

   public Element getRootElement() {
      Object fn = RT.get(this.__clojureFnMap, "getRootElement");
      return fn != null ? (Element)((IFn)fn).invoke(this) : super.getRootElement();
   }

   public Viewport getViewport() {
      Object fn = RT.get(this.__clojureFnMap, "getViewport");
      return fn != null ? (Viewport)((IFn)fn).invoke(this) : super.getViewport();
   }

   public int hashCode() {
      Object fn = RT.get(this.__clojureFnMap, "hashCode");
      // Any Number is accepted and cut to int by intValue; a Long of 4294967297 gives 1.
      return fn != null ? ((Number)((IFn)fn).invoke(this)).intValue() : super.hashCode();
   }

   public boolean isUseFractionalMetrics() {
      Object fn = RT.get(this.__clojureFnMap, "isUseFractionalMetrics");
      return fn != null ? (Boolean)((IFn)fn).invoke(this) : super.isUseFractionalMetrics();
   }

   public boolean isUseKerning() {
      Object fn = RT.get(this.__clojureFnMap, "isUseKerning");
      return fn != null ? (Boolean)((IFn)fn).invoke(this) : super.isUseKerning();
   }

   public void redrawBoxes() {
      Object fn = RT.get(this.__clojureFnMap, "redrawBoxes");
      if(fn != null) {
         ((IFn)fn).invoke(this);
      } else {
         super.redrawBoxes();
      }
   }

   public String toString() {
      Object fn = RT.get(this.__clojureFnMap, "toString");
      return fn != null?(String)((IFn)fn).invoke(this):super.toString();
   }

   public void createLayout(Dimension dimension) {
      // The same key as the two- and three-argument overloads below, so this call reaches the
      // shared function with two arguments: this and the dimension.
      Object fn = RT.get(this.__clojureFnMap, "createLayout");
      if(fn != null) {
         ((IFn)fn).invoke(this, dimension);
      } else {
         super.createLayout(dimension);
      }
   }

   public boolean equals(Object other) {
      Object fn = RT.get(this.__clojureFnMap, "equals");
      return fn != null?(Boolean)((IFn)fn).invoke(this, other):super.equals(other);
   }

   public void renderViewport(Viewport viewport) {
      Object fn = RT.get(this.__clojureFnMap, "renderViewport");
      if(fn != null) {
         ((IFn)fn).invoke(this, viewport);
      } else {
         super.renderViewport(viewport);
      }
   }

   public void setAutoMediaUpdate(boolean update) {
      Object fn = RT.get(this.__clojureFnMap, "setAutoMediaUpdate");
      // The boolean is passed as the canonical Boolean.TRUE or Boolean.FALSE, because invoke takes
      // only objects.
      if(fn != null) {
         ((IFn)fn).invoke(this, (Object)(update?Boolean.TRUE:Boolean.FALSE));
      } else {
         super.setAutoMediaUpdate(update);
      }
   }

   public void setAutoSizeUpdate(boolean update) {
      Object fn = RT.get(this.__clojureFnMap, "setAutoSizeUpdate");
      if(fn != null) {
         ((IFn)fn).invoke(this, (Object)(update?Boolean.TRUE:Boolean.FALSE));
      } else {
         super.setAutoSizeUpdate(update);
      }
   }

   public void setConfig(BrowserConfig config) {
      Object fn = RT.get(this.__clojureFnMap, "setConfig");
      if(fn != null) {
         ((IFn)fn).invoke(this, config);
      } else {
         super.setConfig(config);
      }
   }

   public void setImage(BufferedImage image) {
      Object fn = RT.get(this.__clojureFnMap, "setImage");
      if(fn != null) {
         ((IFn)fn).invoke(this, image);
      } else {
         super.setImage(image);
      }
   }

   public void setRootElement(Element element) {
      Object fn = RT.get(this.__clojureFnMap, "setRootElement");
      if(fn != null) {
         ((IFn)fn).invoke(this, element);
      } else {
         super.setRootElement(element);
      }
   }

   public void setUseFractionalMetrics(boolean useFractionalMetrics) {
      Object fn = RT.get(this.__clojureFnMap, "setUseFractionalMetrics");
      if(fn != null) {
         ((IFn)fn).invoke(this, (Object)(useFractionalMetrics?Boolean.TRUE:Boolean.FALSE));
      } else {
         super.setUseFractionalMetrics(useFractionalMetrics);
      }
   }

   public void setUseKerning(boolean useKerning) {
      Object fn = RT.get(this.__clojureFnMap, "setUseKerning");
      if(fn != null) {
         ((IFn)fn).invoke(this, (Object)(useKerning?Boolean.TRUE:Boolean.FALSE));
      } else {
         super.setUseKerning(useKerning);
      }
   }

   public void setViewport(Viewport viewport) {
      Object fn = RT.get(this.__clojureFnMap, "setViewport");
      if(fn != null) {
         ((IFn)fn).invoke(this, viewport);
      } else {
         super.setViewport(viewport);
      }
   }

   public void setupGraphics(Graphics2D graphics) {
      Object fn = RT.get(this.__clojureFnMap, "setupGraphics");
      if(fn != null) {
         ((IFn)fn).invoke(this, graphics);
      } else {
         super.setupGraphics(graphics);
      }
   }

   public void updateVisibleArea(Rectangle visibleArea) {
      Object fn = RT.get(this.__clojureFnMap, "updateVisibleArea");
      if(fn != null) {
         ((IFn)fn).invoke(this, visibleArea);
      } else {
         super.updateVisibleArea(visibleArea);
      }
   }

   public void createLayout(Dimension dimension, Rectangle visibleArea) {
      // Reaches the same "createLayout" function as above, this time with three arguments.
      Object fn = RT.get(this.__clojureFnMap, "createLayout");
      if(fn != null) {
         ((IFn)fn).invoke(this, dimension, visibleArea);
      } else {
         super.createLayout(dimension, visibleArea);
      }
   }

   public VisualContext createVisualContext(BrowserConfig config, FontTable fontTable) {
      Object fn = RT.get(this.__clojureFnMap, "createVisualContext");
      // A function stored here replaces how the visual context is built from the config and font
      // table; its result must be a VisualContext or the cast fails.
      return fn != null?(VisualContext)((IFn)fn).invoke(this, config, fontTable):super.createVisualContext(config, fontTable);
   }

   public void initOutputMedia(float width, float height) {
      Object fn = RT.get(this.__clojureFnMap, "initOutputMedia");
      // The width and height reach the function as boxed Float objects, not as double or as other
      // numbers.
      if(fn != null) {
         ((IFn)fn).invoke(this, Float.valueOf(width), Float.valueOf(height));
      } else {
         super.initOutputMedia(width, height);
      }
   }

   public void createLayout(Dimension dimension, Rectangle visibleArea, boolean init) {
      Object fn = RT.get(this.__clojureFnMap, "createLayout");
      // The function receives four arguments here: this, the dimension, the visible area and the
      // boxed init flag.
      if(fn != null) {
         ((IFn)fn).invoke(this, dimension, visibleArea, (Object)(init?Boolean.TRUE:Boolean.FALSE));
      } else {
         super.createLayout(dimension, visibleArea, init);
      }
   }

   // Rethrows any throwable without declaring it (sneaky throw).
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // At the call site T is inferred as RuntimeException, so a checked throwable leaves without
      // a throws clause. The cast is unchecked, so the original object is thrown unchanged.
      throw (T) thrown;
   }
}
