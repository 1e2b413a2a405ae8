package metabase.query_processor;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Tuple;
import clojure.lang.Var;

/**
 * (query-for-result-metadata [query]): the query as run for its result metadata alone, so no row
 * of its result is kept.
 */
public final class async$query_for_result_metadata extends AFunction {
   public static final Var const__0 = (Var)RT.var("clojure.core", "assoc-in");
   public static final Keyword const__1 = RT.keyword((String)null, "constraints");
   public static final Keyword const__2 = RT.keyword((String)null, "max-results");

   public Object invoke(Object query) {
      return ((IFn)const__0.getRawRoot()).invoke(query, Tuple.create(const__1, const__2), Long.valueOf(0L));
   }
}
