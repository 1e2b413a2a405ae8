package metabase.query_processor;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * Runs in the transaction that load starts and records the namespace among the loaded libs.
 */
public final class async$fn__55210 extends AFunction {
   public static final Var const__0 = (Var)RT.var("clojure.core", "commute");
   public static final Var const__1 = (Var)RT.var("clojure.core", "*loaded-libs*");
   public static final Var const__2 = (Var)RT.var("clojure.core", "conj");

   public Object invoke() {
      return ((IFn)const__0.getRawRoot()).invoke(const__1.get(), const__2.getRawRoot(), Symbol.intern((String)null, "metabase.query-processor.async"));
   }
}
