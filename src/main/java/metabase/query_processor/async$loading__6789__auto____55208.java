package metabase.query_processor;

import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * The ns form's loading function: refers clojure.core and loads the namespaces that the
 * namespace's functions call, with this class's loader bound as the compiler's loader.
 */
public final class async$loading__6789__auto____55208 extends AFunction {
   public static final Var const__0 = (Var)RT.var("clojure.core", "refer");
   public static final Var const__1 = (Var)RT.var("clojure.core", "require");

   public Object invoke() {
      Var.pushThreadBindings((clojure.lang.Associative)RT.mapUniqueKeys(Compiler.LOADER, this.getClass().getClassLoader()));

      try {
         ((IFn)const__0.getRawRoot()).invoke(Symbol.intern((String)null, "clojure.core"));
         return ((IFn)const__1.getRawRoot()).invoke(Symbol.intern((String)null, "clojure.core.async"), Symbol.intern((String)null, "metabase.query-processor"));
      } finally {
         Var.popThreadBindings();
      }
   }
}
