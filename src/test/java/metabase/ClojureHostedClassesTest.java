/*
 * Runs Clojure code through `eval` inside the namespaces that own specific proxy classes and
 * asserts on the values that code returns. The Jetty, CSSBox and Liquibase tests each check the
 * proxy's class name and then exercise it: serving an HTTP request, rendering a page, or running a
 * changelog. The last test reads column metadata for a valid query and a failing query through
 * core.async.
 */
package metabase;

import static org.junit.jupiter.api.Assertions.assertEquals;

import clojure.java.api.Clojure;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Evaluates each proxy in the namespace its compiled class belongs to, as the program does, and
 * checks that proxy takes the compiled class rather than generating one.
 */
class ClojureHostedClassesTest {

    /**
     * Reads and evaluates every form in the string and returns the value of the last one, so each
     * test ends its code with the vector or object it asserts on.
     */
    private static Object eval(String code) {
        return Clojure.var("clojure.core", "load-string").invoke(code);
    }

    @Test
    void serverProxyServesThroughTheMappedHandle() {
        // Port 0 lets the OS choose a free port, which is read back from the first connector; the
        // finally block stops the server even when the class check or the request throws.
        Object answer = eval("(ns metabase.server (:import (org.eclipse.jetty.server Server) (org.eclipse.jetty.server.handler AbstractHandler)))"
                + "(let [handler (proxy [AbstractHandler] [] (handle [target base-request _ response]"
                + "                (.write (.getWriter response) (str \"served \" target)) (.setHandled base-request true)))"
                + "      server (doto (Server. (java.net.InetSocketAddress. \"127.0.0.1\" 0)) (.setHandler handler) (.start))]"
                + "  (try [(identical? (class handler) (Class/forName \"metabase.server.proxy$org.eclipse.jetty.server.handler.AbstractHandler$ff19274a\"))"
                + "        (slurp (str \"http://127.0.0.1:\" (.getLocalPort (first (.getConnectors server))) \"/ping\"))]"
                + "    (finally (.stop server))))");
        // The vector pairs the class-identity check with the response body, where `/ping` is the
        // request target echoed after "served ".
        assertEquals(Clojure.read("[true \"served /ping\"]"), answer);

        // A proxy without a `handle` override throws UnsupportedOperationException carrying the
        // method name, so the message "handle" is the expected value.
        assertEquals("handle", eval("(ns metabase.server) (try (.handle (proxy [org.eclipse.jetty.server.handler.AbstractHandler] []) \"/\" nil nil nil)"
                + " (catch UnsupportedOperationException e (.getMessage e)))"));
    }

    @Test
    void graphicsEngineProxyRendersHtml() {
        // The page body is only a black background, and kerning is switched off through the proxy
        // override, which the second assert confirms.
        BufferedImage image = (BufferedImage) eval("(ns metabase.pulse.render.png (:import (org.fit.cssbox.awt GraphicsEngine)"
                + " (org.fit.cssbox.css CSSNorm DOMAnalyzer DOMAnalyzer$Origin) (org.fit.cssbox.io DefaultDOMSource StreamDocumentSource)))"
                + "(let [source (StreamDocumentSource. (java.io.ByteArrayInputStream. (.getBytes \"<html><body style='background: black'></body></html>\"))"
                + "                (java.net.URL. \"file:///test.html\") \"text/html\")"
                + "      analyzer (doto (DOMAnalyzer. (.parse (DefaultDOMSource. source)) (.getURL source))"
                + "                 (.attributesToStyles) (.addStyleSheet nil (CSSNorm/stdStyleSheet) DOMAnalyzer$Origin/AGENT) (.getStyleSheets))"
                + "      engine (proxy [GraphicsEngine] [(.getRoot analyzer) analyzer (.getURL source)] (isUseKerning [] false))]"
                + "  (assert (= \"metabase.pulse.render.png.proxy$org.fit.cssbox.awt.GraphicsEngine$ff19274a\" (.getName (class engine))))"
                + "  (assert (not (.isUseKerning engine)))"
                + "  (.createLayout engine (org.fit.cssbox.layout.Dimension. 60 40))"
                + "  (.getImage engine))");
        // The width matches the 60 by 40 dimension passed to createLayout.
        assertEquals(60, image.getWidth());
        // Masking with 0xffffff drops the alpha byte, so the centre pixel (30, 20) is compared as
        // pure RGB black.
        assertEquals(0x000000, image.getRGB(30, 20) & 0xffffff);
    }

    @Test
    void h2DatabaseProxyRunsAChangelog() {
        // The changelog is written to the working directory so DirectoryResourceAccessor on "."
        // can find it; the empty string passed to update is the contexts argument.
        Object tables = eval("(ns metabase.db.liquibase.h2 (:import (liquibase Liquibase) (liquibase.database.core H2Database)"
                + " (liquibase.database.jvm JdbcConnection) (liquibase.resource ClassLoaderResourceAccessor)))"
                + "(with-open [conn (java.sql.DriverManager/getConnection \"jdbc:h2:mem:proxytest\")]"
                + "  (let [database (doto (proxy [H2Database] [] (getDefaultSchemaName [] \"PUBLIC\")) (.setConnection (JdbcConnection. conn)))]"
                + "    (spit \"h2-proxy-changelog.sql\" \"--liquibase formatted sql\\n--changeset t:1\\nCREATE TABLE card (id INT);\\n\")"
                + "    (.update (Liquibase. \"h2-proxy-changelog.sql\" (liquibase.resource.DirectoryResourceAccessor. (java.io.File. \".\")) database) \"\")"
                + "    (with-open [rs (.executeQuery (.createStatement conn) \"SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME IN ('CARD', 'DATABASECHANGELOG')\")]"
                + "      (.next rs) [(.getName (class database)) (.getLong rs 1)])))");
        // The count is 2 only when the changeset created CARD and Liquibase created its
        // DATABASECHANGELOG tracking table.
        assertEquals(Clojure.read("[\"metabase.db.liquibase.h2.proxy$liquibase.database.core.H2Database$ff19274a\" 2]"), tables);
    }

    @Test
    void resultMetadataForQueryAsyncGivesTheColumnsOrNothing() {
        // `<!!` blocks until each channel yields; the third element checks that the require
        // registered the namespace as loaded.
        Object metadata = eval("(require '[clojure.core.async :as a] 'metabase.query-processor.async)"
                + "[(a/<!! (metabase.query-processor.async/result-metadata-for-query-async {:native {:query \"SELECT 1 AS ID, 'x' AS NAME\"}}))"
                + " (a/<!! (metabase.query-processor.async/result-metadata-for-query-async {:native {:query \"SELECT * FROM no_such_table\"}}))"
                + " (contains? @@#'clojure.core/*loaded-libs* 'metabase.query-processor.async)]");
        // The failing query against a missing table yields an empty vector instead of an error,
        // while the valid query yields one map per selected column.
        assertEquals(Clojure.read("[[{:name \"ID\", :database_type \"INTEGER\"} {:name \"NAME\", :database_type \"CHARACTER VARYING\"}] [] true]"), metadata);
    }
}
