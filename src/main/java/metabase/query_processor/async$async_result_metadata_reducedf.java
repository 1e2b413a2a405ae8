/*
 * Reads the column metadata at [:data :cols] of a query result and puts it on the core.async
 * channel stored under :out-chan in the context.
 */
package metabase.query_processor;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Tuple;
import clojure.lang.Var;

/**
 * (async-result-metadata-reducedf [result context]): hands the result's column metadata on to the
 * context's out channel.
 */
public final class async$async_result_metadata_reducedf extends AFunction {
   /**
    * Each var is resolved by name once, when the class loads. getRawRoot then reads its root
    * value, ignoring any thread binding.
    */
   public static final Var const__0 = (Var)RT.var("clojure.core.async", "put!");
   public static final Var const__1 = (Var)RT.var("clojure.core", "get-in");
   public static final Keyword const__2 = RT.keyword((String)null, "out-chan");
   public static final Keyword const__3 = RT.keyword((String)null, "data");
   public static final Keyword const__4 = RT.keyword((String)null, "cols");

   public Object invoke(Object result, Object context) {
      // get-in with the path [:data :cols] yields nil when either key is missing.
      Object metadata = ((IFn)const__1.getRawRoot()).invoke(result, Tuple.create(const__3, const__4));
      // The put goes to the channel held in the context, not to one owned by this function.
      return ((IFn)const__0.getRawRoot()).invoke(RT.get(context, const__2), metadata);
   }
}
