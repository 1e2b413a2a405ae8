/*
 * Loads the namespace metabase.query-processor.async the first time the class is initialized. The
 * static block fills the constant fields with __init0, binds the current namespace and class
 * loader for this thread, runs load, and always pops those bindings. load switches to the
 * namespace, sets its doc metadata and runs the namespace's loading step. It then attaches
 * metadata to three private vars and binds each one's root to a function object. Constants must be
 * filled before load reads them, which the static block's order ensures.
 */
package metabase.query_processor;

import clojure.lang.AFn;
import clojure.lang.AReference;
import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.LockingTransaction;
import clojure.lang.Namespace;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Tuple;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class async__init {
   /**
    * Filled once by __init0: the vars to bind, the namespace symbol and the metadata maps. Nothing
    * else writes them.
    */
   public static Var const__0;
   public static AFn const__1;
   public static AFn const__3;
   public static AFn const__4;
   public static Var const__5;
   public static AFn const__14;
   public static Var const__15;
   public static AFn const__18;
   public static Var const__19;
   public static AFn const__22;

   public static void load() {
      try {
         ((IFn)const__0.getRawRoot()).invoke(const__1);
         ((AReference)Namespace.find((Symbol)const__1)).resetMeta((IPersistentMap)const__3);
         (new async$loading__6789__auto____55208()).invoke();
         // Namespaces other than clojure.core are registered in a transaction. Symbol equality
         // compares only namespace and name, so the doc metadata on const__1 does not affect the
         // test.
         if(!((Symbol)const__1).equals(const__4)) {
            LockingTransaction.runInTransaction((Callable)new async$fn__55210());
         }

         Var queryForResultMetadata = const__5;
         // Metadata is set before the root is bound, so the private flag, argument list and source
         // position are in place when the function becomes the var's value.
         queryForResultMetadata.setMeta((IPersistentMap)const__14);
         // bindRoot sets the value every thread sees unless it has its own binding.
         queryForResultMetadata.bindRoot(new async$query_for_result_metadata());
         Var reducedf = const__15;
         reducedf.setMeta((IPersistentMap)const__18);
         reducedf.bindRoot(new async$async_result_metadata_reducedf());
         Var raisef = const__19;
         raisef.setMeta((IPersistentMap)const__22);
         // The var's name is used as it stands; its metadata and function come from the matching
         // const__22 and class.
         raisef.bindRoot(new async$async_result_metdata_raisef());
         (new async$fn__55223()).invoke();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      // The symbol carries the namespace doc string as metadata. const__3 holds the same string
      // alone and replaces the namespace's metadata in load.
      const__1 = (AFn)((IObj)Symbol.intern((String)null, "metabase.query-processor.async")).withMeta((IPersistentMap)RT.map(RT.keyword((String)null, "doc"), "Mostly legacy namespace that these days is reduced to a single util function, `result-metadata-for-query-async`. TODO\n  -- Consider whether there's a place to put this to consolidate things."));
      const__3 = (AFn)RT.map(RT.keyword((String)null, "doc"), "Mostly legacy namespace that these days is reduced to a single util function, `result-metadata-for-query-async`. TODO\n  -- Consider whether there's a place to put this to consolidate things.");
      const__4 = (AFn)Symbol.intern((String)null, "clojure.core");
      const__5 = (Var)RT.var("metabase.query-processor.async", "query-for-result-metadata");
      // The metadata marks the var private and records one argument list, [query], plus the var's
      // line, column and source file.
      const__14 = (AFn)RT.map(RT.keyword((String)null, "private"), Boolean.TRUE, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern((String)null, "query"))})), RT.keyword((String)null, "line"), Integer.valueOf(16), RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "file"), "metabase/query_processor/async.clj");
      const__15 = (Var)RT.var("metabase.query-processor.async", "async-result-metadata-reducedf");
      // Same shape as above with the argument list [result context].
      const__18 = (AFn)RT.map(RT.keyword((String)null, "private"), Boolean.TRUE, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern((String)null, "result"), Symbol.intern((String)null, "context"))})), RT.keyword((String)null, "line"), Integer.valueOf(30), RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "file"), "metabase/query_processor/async.clj");
      const__19 = (Var)RT.var("metabase.query-processor.async", "async-result-metdata-raisef");
      // Same shape again with the argument list [e context].
      const__22 = (AFn)RT.map(RT.keyword((String)null, "private"), Boolean.TRUE, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern((String)null, "e"), Symbol.intern((String)null, "context"))})), RT.keyword((String)null, "line"), Integer.valueOf(35), RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "file"), "metabase/query_processor/async.clj");
   }

   static {
      __init0();
      // Pushes thread bindings for the current namespace and this class's loader, so load runs
      // with them in place.
      clojure.lang.Compiler.pushNSandLoader(RT.classForName("metabase.query_processor.async__init").getClassLoader());

      try {
         load();
      } finally {
         // In finally, so the pushed bindings are removed even when load throws.
         Var.popThreadBindings();
      }

   }

   // Rethrows any throwable without declaring it (sneaky throw).
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // As in the other rethrow: T becomes RuntimeException at the call site, and the original
      // throwable leaves unchanged.
      throw (T) thrown;
   }
}
