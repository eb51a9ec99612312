/*
 * Passes application state updates to a single background worker. setStates maps each state
 * through a RestrictionMapper for the given app tag and wraps the resulting list in a ProxyTask
 * with a ProxyResultCallback. It then runs the task on the executor stored in a ValueHolder.
 * onCreate builds that holder, so setStates relies on onCreate having run first.
 */
package com.ralvenex.myco.oemconfig;

import com.ralvenex.myco.appconfiguration.RestrictionMapper;
import com.ralvenex.myco.application.state.AppStateService;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import support.ValueHolder;

public class AppStatesProxyService extends AppStateService {
    public static final int DEFAULT_FLAGS = 0;
    public ValueHolder executorHolder;

    @Override // com.ralvenex.myco.application.state.AppStateService
    public final void setStates(String appTag, Collection states, boolean sendImmediate, int startId) {
        List list = (List) states.stream().map(new RestrictionMapper(this, 2, appTag)).collect(Collectors.toList());
        // The immediate flag is passed to the task, and the callback gets mode 0 for immediate and
        // 1 otherwise; startId goes to the callback.
        if (sendImmediate) {
            ValueHolder holder = this.executorHolder;
            ProxyResultCallback callback = new ProxyResultCallback(this, appTag, startId, 0);
            ((Executor) holder.c).execute(new ProxyTask(holder, list, callback, true));
        } else {
            ValueHolder holder = this.executorHolder;
            ProxyResultCallback callback = new ProxyResultCallback(this, appTag, startId, 1);
            ((Executor) holder.c).execute(new ProxyTask(holder, list, callback, false));
        }
    }

    @Override // com.ralvenex.myco.application.state.AppStateService, android.app.Service
    public final void onCreate() {
        super.onCreate();
        // Core size 0, maximum 1 and an unbounded queue mean at most one thread runs the tasks in
        // submission order. That thread exits after 20 idle seconds and is created again when new
        // work arrives.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 20L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        // The holder's c field must be the executor, because setStates casts it back to Executor.
        ValueHolder holder = new ValueHolder(0);
        holder.b = new HashMap();
        holder.a = getApplicationContext();
        holder.c = threadPoolExecutor;
        this.executorHolder = holder;
    }
}
