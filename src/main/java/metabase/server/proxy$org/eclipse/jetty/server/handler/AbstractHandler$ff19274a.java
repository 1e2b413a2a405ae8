/*
 * Lets a map of Clojure functions, keyed by method name, supply the behaviour of a Jetty
 * AbstractHandler instance. Each overriding method looks up its own name in __clojureFnMap on
 * every call. If a function is found, it is invoked with this as the first argument and then the
 * method's own arguments; otherwise the inherited implementation runs. The map is installed by
 * __initClojureFnMappings and can be merged into by __updateClojureFnMappings. handle has no
 * inherited fallback: with no "handle" entry it throws UnsupportedOperationException.
 */
package metabase.server.proxy$org.eclipse.jetty.server.handler;

import clojure.lang.IFn;
import clojure.lang.IPersistentCollection;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.Numbers;
import clojure.lang.RT;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.component.Container;
import org.eclipse.jetty.util.component.LifeCycle;

public class AbstractHandler$ff19274a extends AbstractHandler
  implements IProxy
{
  /**
   * Maps method-name strings to functions and is read afresh on every call, so a replaced map
   * takes effect on the next call. Volatile makes a new map visible to threads already serving
   * requests. Before init the field is null; RT.get on null yields null, so every method except
   * handle falls back to AbstractHandler.
   */
  private volatile IPersistentMap __clojureFnMap;
  
  /**
   * Replaces the whole map, dropping any earlier entries; overrides only apply once this has run.
   */
  public void __initClojureFnMappings(IPersistentMap m)
  {
    this.__clojureFnMap = m;
  }
  
  public void __updateClojureFnMappings(IPersistentMap m) {
    // Consing a map onto a persistent map merges it, and keys in m win: {"handle" f} merged with
    // {"handle" g, "doStop" h} gives {"handle" g, "doStop" h}. The old map itself is left
    // untouched.
    this.__clojureFnMap = ((IPersistentMap)((IPersistentCollection)this.__clojureFnMap).cons(m));
  }
  
  public IPersistentMap __getClojureFnMappings() {
    // Returns the live persistent map held in the field, which callers cannot mutate in place.
    return this.__clojureFnMap;
  }
  
  public Object clone()
  { try
    {
      // super.clone can throw the checked CloneNotSupportedException, which this override does not
      // declare. The catch therefore hands it to rethrow instead of wrapping it.
      IFn f = (IFn)RT.get(this.__clojureFnMap, "clone");
      return f != null ? f.invoke(this) : super.clone();
    } catch (Throwable t) {
      throw rethrow(t); }
  }
  
  public void destroy()
  {
    // Unlike the start and stop methods, no try/catch is needed here because neither path declares
    // a checked exception.
    IFn f = (IFn)RT.get(this.__clojureFnMap, "destroy");
    if (f != null) { f.invoke(this); } else super.destroy();
  }
  
  public void doStart()
  { try {
      // super.doStart declares Exception while this override declares none. rethrow lets a failure
      // from it or from the mapped function reach Jetty's lifecycle code unwrapped.
      IFn f = (IFn)RT.get(this.__clojureFnMap, "doStart");
      if (f != null) { f.invoke(this); } else super.doStart(); } catch (Throwable t) {
      throw rethrow(t); }
  }
  
  public void doStop()
  { try {
      // Same pass-through as doStart, so a failing stop surfaces with its original exception type.
      IFn f = (IFn)RT.get(this.__clojureFnMap, "doStop");
      if (f != null) { f.invoke(this); } else super.doStop(); } catch (Throwable t) {
      throw rethrow(t); }
  }
  
  public String dump()
  {
    // The function's result is cast to String, so returning any other non-null type fails with
    // ClassCastException. The no-argument, one-argument and two-argument dump methods all share
    // the key "dump".
    IFn f = (IFn)RT.get(this.__clojureFnMap, "dump");
    return f != null ? (String)f.invoke(this) : super.dump();
  }
  
  public String dumpSelf() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "dumpSelf");
    return f != null ? (String)f.invoke(this) : super.dumpSelf();
  }
  
  public void dumpStdErr() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "dumpStdErr");
    if (f != null) { f.invoke(this); } else super.dumpStdErr();
  }
  
  public Collection getBeans() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "getBeans");
    return f != null ? (Collection)f.invoke(this) : super.getBeans();
  }
  
  public Server getServer() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "getServer");
    return f != null ? (Server)f.invoke(this) : super.getServer();
  }
  
  public String getState() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "getState");
    return f != null ? (String)f.invoke(this) : super.getState();
  }
  
  public long getStopTimeout() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "getStopTimeout");
    // Any Number is accepted and narrowed with longValue, e.g. a Clojure 5000 (a Long) gives 5000L
    // and 2.9 gives 2.
    return f != null ? ((Number)f.invoke(this)).longValue() : super.getStopTimeout();
  }
  
  public int hashCode() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "hashCode");
    // Overriding hashCode through the map should be paired with a matching "equals" entry so that
    // equal handlers hash alike.
    return f != null ? ((Number)f.invoke(this)).intValue() : super.hashCode();
  }
  
  public boolean isFailed() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "isFailed");
    // A Boolean result is unboxed, so a function that returns nil makes this throw
    // NullPointerException. The same holds for every boolean-returning method below.
    return f != null ? ((Boolean)f.invoke(this)).booleanValue() : super.isFailed();
  }
  
  public boolean isRunning() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "isRunning");
    return f != null ? ((Boolean)f.invoke(this)).booleanValue() : super.isRunning();
  }
  
  public boolean isStarted() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "isStarted");
    return f != null ? ((Boolean)f.invoke(this)).booleanValue() : super.isStarted();
  }
  
  public boolean isStarting() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "isStarting");
    return f != null ? ((Boolean)f.invoke(this)).booleanValue() : super.isStarting();
  }
  
  public boolean isStopped() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "isStopped");
    return f != null ? ((Boolean)f.invoke(this)).booleanValue() : super.isStopped();
  }
  
  public boolean isStopping() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "isStopping");
    return f != null ? ((Boolean)f.invoke(this)).booleanValue() : super.isStopping();
  }
  
  public void removeBeans() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "removeBeans");
    if (f != null) { f.invoke(this); } else super.removeBeans();
  }
  
  public String toString() {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "toString");
    return f != null ? (String)f.invoke(this) : super.toString();
  }
  
  public boolean addBean(Object bean) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "addBean");
    // The key "addBean" is shared with addBean(Object, boolean), so one function receives either
    // two or three arguments and must accept both arities.
    return f != null ? ((Boolean)f.invoke(this, bean)).booleanValue() : super.addBean(bean);
  }
  
  public void addEventListener(Container.Listener listener) {
    // Void methods ignore whatever the mapped function returns.
    IFn f = (IFn)RT.get(this.__clojureFnMap, "addEventListener");
    if (f != null) { f.invoke(this, listener); } else super.addEventListener(listener);
  }
  
  public void addLifeCycleListener(LifeCycle.Listener listener) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "addLifeCycleListener");
    if (f != null) { f.invoke(this, listener); } else super.addLifeCycleListener(listener);
  }
  
  public void addManaged(LifeCycle lifeCycle) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "addManaged");
    if (f != null) { f.invoke(this, lifeCycle); } else super.addManaged(lifeCycle);
  }
  
  public boolean contains(Object bean) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "contains");
    // The result goes through the same Boolean unboxing as isFailed.
    return f != null ? ((Boolean)f.invoke(this, bean)).booleanValue() : super.contains(bean);
  }
  
  public void dump(Appendable out) {
    try {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "dump");
      // Appendable writes may throw IOException; rethrow passes it on undeclared.
      if (f != null) { f.invoke(this, out); } else super.dump(out); } catch (Throwable t) {
      throw rethrow(t); }
  }
  
  public void dumpThis(Appendable out)
  { try {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "dumpThis");
      if (f != null) { f.invoke(this, out); } else super.dumpThis(out); } catch (Throwable t) {
      throw rethrow(t); }
  }
  
  public boolean equals(Object other) {
    // The mapped function receives this and the other object, and its Boolean result is unboxed.
    IFn f = (IFn)RT.get(this.__clojureFnMap, "equals");
    return f != null ? ((Boolean)f.invoke(this, other)).booleanValue() : super.equals(other);
  }
  
  public Object getBean(Class clazz) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "getBean");
    // The result is returned as-is, without a cast, so any object the function yields reaches the
    // caller.
    return f != null ? f.invoke(this, clazz) : super.getBean(clazz);
  }
  
  public Collection getBeans(Class clazz) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "getBeans");
    // Shares the key "getBeans" with the no-argument getBeans, so the function sees one or two
    // arguments.
    return f != null ? (Collection)f.invoke(this, clazz) : super.getBeans(clazz);
  }
  
  public Collection getContainedBeans(Class clazz) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "getContainedBeans");
    // Shares the key with the two-argument getContainedBeans below, which fills a collection
    // instead of returning one.
    return f != null ? (Collection)f.invoke(this, clazz) : super.getContainedBeans(clazz);
  }
  
  public boolean isAuto(Object bean) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "isAuto");
    return f != null ? ((Boolean)f.invoke(this, bean)).booleanValue() : super.isAuto(bean);
  }
  
  public boolean isDumpable(Object bean) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "isDumpable");
    return f != null ? ((Boolean)f.invoke(this, bean)).booleanValue() : super.isDumpable(bean);
  }
  
  public boolean isManaged(Object bean) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "isManaged");
    return f != null ? ((Boolean)f.invoke(this, bean)).booleanValue() : super.isManaged(bean);
  }
  
  public boolean isUnmanaged(Object bean) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "isUnmanaged");
    return f != null ? ((Boolean)f.invoke(this, bean)).booleanValue() : super.isUnmanaged(bean);
  }
  
  public void manage(Object bean) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "manage");
    if (f != null) { f.invoke(this, bean); } else super.manage(bean);
  }
  
  public boolean removeBean(Object bean) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "removeBean");
    return f != null ? ((Boolean)f.invoke(this, bean)).booleanValue() : super.removeBean(bean);
  }
  
  public void removeEventListener(Container.Listener listener) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "removeEventListener");
    if (f != null) { f.invoke(this, listener); } else super.removeEventListener(listener);
  }
  
  public void removeLifeCycleListener(LifeCycle.Listener listener) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "removeLifeCycleListener");
    if (f != null) { f.invoke(this, listener); } else super.removeLifeCycleListener(listener);
  }
  
  public void setBeans(Collection beans) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "setBeans");
    if (f != null) { f.invoke(this, beans); } else super.setBeans(beans);
  }
  
  public void setServer(Server server) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "setServer");
    if (f != null) { f.invoke(this, server); } else super.setServer(server);
  }
  
  public void setStopTimeout(long stopTimeout) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "setStopTimeout");
    // The primitive long is boxed with Numbers.num before it is passed, because the function only
    // receives objects.
    if (f != null) { f.invoke(this, Numbers.num(stopTimeout)); } else super.setStopTimeout(stopTimeout);
  }
  
  public void start(LifeCycle lifeCycle)
  { try {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "start");
      // Checked failures from the inherited start(LifeCycle) propagate through rethrow unchanged.
      if (f != null) { f.invoke(this, lifeCycle); } else super.start(lifeCycle); } catch (Throwable t) {
      throw rethrow(t); }
  }
  
  public void stop(LifeCycle lifeCycle)
  { try {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "stop");
      // Same as start, for stopping a contained lifecycle.
      if (f != null) { f.invoke(this, lifeCycle); } else super.stop(lifeCycle); } catch (Throwable t) {
      throw rethrow(t); }
  }
  
  public void unmanage(Object bean) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "unmanage");
    if (f != null) { f.invoke(this, bean); } else super.unmanage(bean);
  }
  
  public boolean addBean(Object bean, boolean managed) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "addBean");
    // The primitive is passed as the shared Boolean.TRUE or Boolean.FALSE rather than a new box.
    return f != null ? ((Boolean)f.invoke(this, bean, managed ? Boolean.TRUE : Boolean.FALSE)).booleanValue() : super.addBean(bean, managed);
  }
  
  public void dump(Appendable out, String indent)
  { try {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "dump");
      // The third arity under the "dump" key: this, out and indent.
      if (f != null) { f.invoke(this, out, indent); } else super.dump(out, indent); } catch (Throwable t) {
      throw rethrow(t); }
  }
  
  public void getContainedBeans(Class clazz, Collection beans) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "getContainedBeans");
    // The function gets the caller's collection to add to, and any return value is dropped.
    if (f != null) { f.invoke(this, clazz, beans); } else super.getContainedBeans(clazz, beans);
  }
  
  public void updateBean(Object oldBean, Object newBean) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "updateBean");
    // Shares the key "updateBean" with the three-argument overload, whose managed flag is passed
    // as a Boolean.
    if (f != null) { f.invoke(this, oldBean, newBean); } else super.updateBean(oldBean, newBean);
  }
  
  public void updateBeans(Object[] oldBeans, Object[] newBeans) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "updateBeans");
    if (f != null) { f.invoke(this, oldBeans, newBeans); } else super.updateBeans(oldBeans, newBeans);
  }
  
  public void dumpBeans(Appendable out, String indent, Collection[] collections)
  {
    try {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "dumpBeans");
      // The array of collections is passed to the function as a single argument, not spread out.
      if (f != null) { f.invoke(this, out, indent, collections); } else super.dumpBeans(out, indent, collections); } catch (Throwable t) {
      throw rethrow(t); }
  }
  
  public void dumpObjects(Appendable out, String indent, Object[] items)
  {
    try {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "dumpObjects");
      if (f != null) { f.invoke(this, out, indent, items); } else super.dumpObjects(out, indent, items); } catch (Throwable t) {
      throw rethrow(t); }
  }
  
  public void updateBean(Object oldBean, Object newBean, boolean managed) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "updateBean");
    // The same key as the two-argument updateBean, so the function sees three or four arguments.
    if (f != null) { f.invoke(this, oldBean, newBean, managed ? Boolean.TRUE : Boolean.FALSE); } else super.updateBean(oldBean, newBean, managed);
  }
  
  public void doError(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
  {
    try {
      IFn f = (IFn)RT.get(this.__clojureFnMap, "doError");
      // The four request arguments are passed in the order Jetty supplied them, after this.
      if (f != null) { f.invoke(this, target, baseRequest, request, response); } else super.doError(target, baseRequest, request, response); } catch (Throwable t) {
      throw rethrow(t); }
  }
  
  public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) {
    IFn f = (IFn)RT.get(this.__clojureFnMap, "handle");
    // Jetty calls this for each request routed to the handler. The return after invoke means the
    // exception is reached only when the map has no "handle" function, since AbstractHandler
    // leaves handle abstract.
    if (f != null) { f.invoke(this, target, baseRequest, request, response); return; } throw new UnsupportedOperationException("handle");
  }
  
  // Rethrows any throwable, checked ones included, without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
    // The cast to T is unchecked and erased, so the original throwable, checked or not, is thrown
    // unchanged. The RuntimeException return type exists only so callers can write throw
    // rethrow(t) and end the path.
    throw (T) e;
  }
}
