;; Runs the compiled classes of this project as the program's own namespaces join them: each
;; proxy is evaluated in the namespace that its class belongs to, and the async namespace is
;; required. Run from the project folder after `mvn -B package -DskipTests`:
;;   java -cp "target/classes:target/lib/*" clojure.main examples/example.clj
(ns metabase.server
  (:import (org.eclipse.jetty.server Server)
           (org.eclipse.jetty.server.handler AbstractHandler)))

(let [handler (proxy [AbstractHandler] []
                (handle [target base-request _request response]
                  (.setContentType response "text/plain")
                  (.write (.getWriter response) (str "Hello from " target))
                  (.setHandled base-request true)))
      server  (doto (Server. (java.net.InetSocketAddress. "127.0.0.1" 0))
                (.setHandler handler)
                (.start))]
  (try
    (println "Handler class:" (.getName (class handler)))
    (println "Server answered:" (slurp (str "http://127.0.0.1:" (.getLocalPort (first (.getConnectors server))) "/hello")))
    (finally
      (.stop server))))

(ns metabase.pulse.render.png
  (:import (java.awt RenderingHints)
           (org.fit.cssbox.awt GraphicsEngine)
           (org.fit.cssbox.css CSSNorm DOMAnalyzer DOMAnalyzer$Origin)
           (org.fit.cssbox.io DefaultDOMSource StreamDocumentSource)
           (org.fit.cssbox.layout Dimension)))

(let [html     "<html><body style='background: white'><h1 style='color: green'>Pulse</h1><p>Rendered through the GraphicsEngine proxy.</p></body></html>"
      source   (StreamDocumentSource. (java.io.ByteArrayInputStream. (.getBytes html "UTF-8")) (java.net.URL. "file:///pulse.html") "text/html")
      analyzer (doto (DOMAnalyzer. (.parse (DefaultDOMSource. source)) (.getURL source))
                 (.attributesToStyles)
                 (.addStyleSheet nil (CSSNorm/stdStyleSheet) DOMAnalyzer$Origin/AGENT)
                 (.addStyleSheet nil (CSSNorm/userStyleSheet) DOMAnalyzer$Origin/AGENT)
                 (.getStyleSheets))
      engine   (proxy [GraphicsEngine] [(.getRoot analyzer) analyzer (.getURL source)]
                 (setupGraphics [graphics]
                   (proxy-super setupGraphics graphics)
                   (.setRenderingHint graphics RenderingHints/KEY_TEXT_ANTIALIASING RenderingHints/VALUE_TEXT_ANTIALIAS_ON)))
      file     (java.io.File. "target/pulse.png")]
  (.createLayout engine (Dimension. 400 120))
  (javax.imageio.ImageIO/write (.getImage engine) "png" file)
  (println "Engine class:" (.getName (class engine)))
  (println "Page rendered to" (.getPath file)))

(ns metabase.db.liquibase.h2
  (:import (liquibase Liquibase)
           (liquibase.database.core H2Database)
           (liquibase.database.jvm JdbcConnection)
           (liquibase.resource DirectoryResourceAccessor)))

(with-open [conn (java.sql.DriverManager/getConnection "jdbc:h2:mem:example")]
  (let [database (doto (proxy [H2Database] []
                         (getShortName [] "h2"))
                   (.setConnection (JdbcConnection. conn)))]
    (spit "target/example-changelog.sql"
          "--liquibase formatted sql\n--changeset example:1\nCREATE TABLE venue (id INT PRIMARY KEY, name VARCHAR(64));\n")
    (.update (Liquibase. "example-changelog.sql" (DirectoryResourceAccessor. (java.io.File. "target")) database) "")
    (println "Database class:" (.getName (class database)))
    (with-open [rs (.executeQuery (.createStatement conn) "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'VENUE'")]
      (println "Changelog created table:" (when (.next rs) (.getString rs 1))))))

(require '[clojure.core.async :as a] 'metabase.query-processor.async)

(println "Result metadata:"
         (a/<!! ((resolve 'metabase.query-processor.async/result-metadata-for-query-async)
                 {:native {:query "SELECT 1 AS ID, 'Tempest' AS NAME, CURRENT_DATE AS SEEN"}})))
(shutdown-agents)
