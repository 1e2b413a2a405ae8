/*
 * When run, sets the metadata of the var result-metadata-for-query-async (arglists, doc and file),
 * binds its root to a new function instance, and returns the var. The nested function starts the
 * query on another thread and hands back a channel at once. The reducedf and raisef classes
 * deliver metadata or an empty vector to that channel through the shared context.
 */
package metabase.query_processor;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Tuple;
import clojure.lang.Var;

import java.util.Arrays;

/**
 * Defines the public result-metadata-for-query-async, with its meta, in the namespace.
 */
public final class async$fn__55223 extends AFunction {
   /**
    * Interning the var at class load means it exists before invoke gives it a root.
    */
   public static final Var const__0 = (Var)RT.var("metabase.query-processor.async", "result-metadata-for-query-async");
   public static final AFn const__1 = (AFn)RT.map(RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern((String)null, "query"))})), RT.keyword((String)null, "doc"), "Fetch the results metadata for a `query` by running the query and returning the metadata. Returns a core.async promise channel that receives the metadata, or empty metadata when the query fails.", RT.keyword((String)null, "file"), "metabase/query_processor/async.clj");

   public Object invoke() {
      // The metadata is set before the root is bound, so the var never holds the function without
      // its doc and arglists.
      const__0.setMeta((IPersistentMap)const__1);
      const__0.bindRoot(new result_metadata_for_query_async());
      return const__0;
   }

   /**
    * (result-metadata-for-query-async [query]): runs the query, prepared for its metadata, through
    * the query processor on another thread, with the reducedf and raisef above, and returns the
    * promise channel that they put the metadata on.
    */
   public static final class result_metadata_for_query_async extends AFunction {
      /**
       * All vars are looked up by namespace and name, so the functions they name must be loaded
       * before invoke runs.
       */
      public static final Var const__0 = (Var)RT.var("clojure.core.async", "promise-chan");
      public static final Var const__1 = (Var)RT.var("clojure.core", "future-call");
      public static final Var const__2 = (Var)RT.var("metabase.query-processor", "process-query");
      public static final Var const__3 = (Var)RT.var("metabase.query-processor.async", "query-for-result-metadata");
      public static final Var const__4 = (Var)RT.var("metabase.query-processor.async", "async-result-metadata-reducedf");
      public static final Var const__5 = (Var)RT.var("metabase.query-processor.async", "async-result-metdata-raisef");
      public static final Keyword const__6 = RT.keyword((String)null, "reducedf");
      public static final Keyword const__7 = RT.keyword((String)null, "raisef");
      public static final Keyword const__8 = RT.keyword((String)null, "out-chan");

      public Object invoke(Object query) {
         // A promise channel keeps the first value put on it and gives that value to every take,
         // so one delivery serves any number of readers.
         Object outChan = ((IFn)const__0.getRawRoot()).invoke();
         // Both functions take the context and read :out-chan from it, which is how they reach
         // this channel.
         Object context = RT.mapUniqueKeys(const__6, const__4.getRawRoot(), const__7, const__5.getRawRoot(), const__8, outChan);
         // The query is prepared on the calling thread, so an exception here reaches the caller
         // directly rather than going through raisef.
         Object preparedQuery = ((IFn)const__3.getRawRoot()).invoke(query);
         ((IFn)const__1.getRawRoot()).invoke(new AFunction() {
            // Runs on the future's thread. Its return value is discarded, since callers read the
            // channel instead.
            public Object invoke() {
               return ((IFn)const__2.getRawRoot()).invoke(preparedQuery, context);
            }
         });
         // Returns without waiting for the query, so the channel may still be empty when the
         // caller gets it.
         return outChan;
      }
   }
}
