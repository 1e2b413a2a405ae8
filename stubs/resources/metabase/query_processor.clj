;; STAND-IN for the query processor, which is not part of this project. It holds only what
;; metabase.query-processor.async calls: process-query runs the query's native SQL on an
;; in-memory H2 database through JDBC and hands the result, with its columns' metadata, to the
;; context's reducedf, or the exception to its raisef.
(ns metabase.query-processor)

(defn- run-native-query
  [{{sql :query} :native, {max-results :max-results} :constraints}]
  (with-open [conn (java.sql.DriverManager/getConnection "jdbc:h2:mem:")
              rs   (.executeQuery (.createStatement conn) sql)]
    (let [md      (.getMetaData rs)
          indexes (range 1 (inc (.getColumnCount md)))
          limit   (or max-results Long/MAX_VALUE)]
      {:data {:cols (mapv (fn [i] {:name (.getColumnLabel md i), :database_type (.getColumnTypeName md i)}) indexes)
              :rows (loop [rows []]
                      (if (and (< (count rows) limit) (.next rs))
                        (recur (conj rows (mapv #(.getObject rs (int %)) indexes)))
                        rows))}})))

(defn process-query
  "Runs `query`, keeping at most its `[:constraints :max-results]` rows, and calls
  `(reducedf result context)` with the result, or `(raisef e context)` with what it threw."
  [query {:keys [reducedf raisef], :as context}]
  (let [result (try
                 (run-native-query query)
                 (catch Exception e
                   e))]
    (if (instance? Exception result)
      (raisef result context)
      (reducedf result context))))
