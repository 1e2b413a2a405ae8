/*
 * Logs the throwable at SEVERE through java.util.logging, then puts an empty vector on the
 * context's :out-chan. This way, a reader of that channel still receives a value when the query
 * fails.
 */
package metabase.query_processor;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import clojure.lang.Var;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * (async-result-metdata-raisef [e context]): logs the error and hands empty metadata on to the
 * context's out channel.
 */
public final class async$async_result_metdata_raisef extends AFunction {
   public static final Var const__0 = (Var)RT.var("clojure.core.async", "put!");
   public static final Keyword const__1 = RT.keyword((String)null, "out-chan");

   public Object invoke(Object e, Object context) {
      // e is cast to Throwable, so the caller must pass one.
      Logger.getLogger("metabase.query-processor.async").log(Level.SEVERE, "Error getting query result metadata", (Throwable)e);
      // The empty vector takes the place of the column list that the reducedf would have
      // delivered.
      return ((IFn)const__0.getRawRoot()).invoke(RT.get(context, const__1), PersistentVector.EMPTY);
   }
}
