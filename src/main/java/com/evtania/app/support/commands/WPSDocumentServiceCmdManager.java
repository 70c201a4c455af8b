/*
 * Registry that keeps at most one command instance per concrete command class, held weakly so
 * registration alone does not keep a command alive. addCommand registers or replaces an entry, and
 * filter looks one up or falls back to a no-op command. pending counts registered commands whose
 * pending() is true, and clear destroys and drops the idle ones. All state is one map inside a
 * lazily created, process-wide instance.
 */
package com.evtania.app.support.commands;

import com.evtania.app.support.commands.callback.CommandCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WPSDocumentServiceCmdManager {

    public static final String TAG = "示例 移动编辑";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static WPSDocumentServiceCmdManager INSTANCE = null;
    /**
     * Keyed by getClass(), so a second instance of the same class takes over the slot, while each
     * subclass gets its own.
     */
    private Map<
            Class<? extends WPSDocumentServiceCommand>,
            WeakReference<WPSDocumentServiceCommand>> commands =
            new HashMap<>();

    private WPSDocumentServiceCmdManager() {

    }

    public static WPSDocumentServiceCmdManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WPSDocumentServiceCmdManager();
        }
        return INSTANCE;
    }

    /**
     * 统计已登记的命令中仍处于pending状态的数量
     *
     * @return 当前消息列表中到待执行消息数量
     */
    public int pending() {
        int cnt = 0;
        if (!commands.isEmpty()) {
            for (Class<? extends WPSDocumentServiceCommand> key : commands.keySet()) {
                WeakReference<WPSDocumentServiceCommand> command = commands.get(key);
                // Entries whose command has been garbage-collected are skipped, not counted.
                if (command.get() != null && command.get().pending()) {
                    cnt++;
                }
            }
        }
        return cnt;
    }

    public void addCommand(WPSDocumentServiceCommand command) {
        // A null command or one whose label() returns null is silently not registered.
        if (command == null || command.label() == null) {
            return;
        }

        // The old reference is cleared and replaced; the old command itself is not destroyed here.
        if (commands.containsKey(command.getClass())) {
            commands.get(command.getClass()).clear();
            commands.remove(command.getClass());
        }
        commands.put(command.getClass(), new WeakReference<WPSDocumentServiceCommand>(command));
    }

    /**
     * 根据命令传入的类，找出已登记的实例。如果有实例，则返回，
     * 如果没有则返回一个不做任何事的后备命令
     *
     * @param cmd 待过滤的命令类
     */
    public WPSDocumentServiceCommand filter(Class<? extends WPSDocumentServiceCommand> cmd) {
        if (cmd != null) {
            if (commands.containsKey(cmd)) {
                WeakReference<WPSDocumentServiceCommand> command =
                        commands.get(cmd);
                if (command != null) {
                    if (command.get() != null) {
                        return command.get();
                    }
                }
            }
        }

        // 如果上边的条件没有找到命令，或者命令引用为null
        return new WPSDocumentServiceCommand(null) {
            @Override
            public String label() {
                return "_Fn_FallBack";
            }

            @Override
            void executeInternal(CommandParameters parameters, CommandCallback callback) {
                // Fallback 无作为
            }
        };
    }

    public void clear() {
        if (!commands.isEmpty()) {

            // Iterating over a copy lets entries be removed from the map inside the loop without a
            // ConcurrentModificationException.
            Set<Class<? extends WPSDocumentServiceCommand>> copy = new HashSet<>(commands.keySet());
            for (Class<? extends WPSDocumentServiceCommand> key : copy) {
                WeakReference<WPSDocumentServiceCommand> command = commands.get(key);
                // Only live, idle commands are destroyed and removed; pending ones stay, as do
                // entries whose command was collected. For example, three entries with one pending
                // and one collected leave two entries after clear.
                if (command.get() != null && !command.get().pending()) {
                    command.get().destroy();
                    command.clear();
                    commands.remove(key);
                }
            }

        }
    }

}
