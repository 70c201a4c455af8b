/*
 * Build step: does what ARouter's "arouter-register" Gradle plugin does to an APK, for the classes folder of
 * this Maven build. ARouter finds its route tables by scanning the APK's dex files, which do not exist here; its
 * own plugin path is LogisticsCenter.loadRouterMap(), into which the plugin writes one call of the private
 * LogisticsCenter.register(String className) per route table. This program writes the same calls.
 *
 * usage: java -cp <asm.jar> src/build/ARouterRegister.java <classes folder>
 *   Reads <classes>/com/alibaba/android/arouter/routes/*.class, keeps those implementing IRouteRoot,
 *   IProviderGroup or IInterceptorGroup (the plugin's scan settings), and rewrites
 *   <classes>/com/alibaba/android/arouter/core/LogisticsCenter.class (unpacked from the arouter-api AAR) so that
 *   loadRouterMap() calls register("com.alibaba.android.arouter.routes.<name>") for each, in name order, before
 *   it returns. Calls written by an earlier run are dropped first, so running it again gives the same class.
 */

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public class ARouterRegister {
    private static final String CENTER = "com/alibaba/android/arouter/core/LogisticsCenter";
    private static final String ROUTES = "com/alibaba/android/arouter/routes";
    private static final String TEMPLATE = "com/alibaba/android/arouter/facade/template/";
    private static final List<String> INTERFACES = Arrays.asList(
            TEMPLATE + "IRouteRoot", TEMPLATE + "IProviderGroup", TEMPLATE + "IInterceptorGroup");

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: ARouterRegister <classes folder>");
            System.exit(2);
        }
        Path classes = Paths.get(args[0]);
        Path center = classes.resolve(CENTER + ".class");
        if (!Files.exists(center)) {
            System.err.println("ARouterRegister: " + center + " not found (arouter-api AAR not unpacked?)");
            System.exit(1);
        }
        List<String> tables = findTables(classes.resolve(ROUTES));
        byte[] patched = patch(Files.readAllBytes(center), tables);
        Files.write(center, patched);
        System.out.println("ARouterRegister: LogisticsCenter.loadRouterMap registers " + tables.size()
                + " route tables " + tables);
    }

    /** The route tables in the routes folder, as class names with dots, sorted. */
    static List<String> findTables(Path dir) throws IOException {
        List<String> names = new ArrayList<>();
        if (!Files.isDirectory(dir)) {
            return names;
        }
        try (Stream<Path> files = Files.list(dir)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                if (!p.toString().endsWith(".class")) {
                    continue;
                }
                ClassReader reader = new ClassReader(Files.readAllBytes(p));
                for (String itf : reader.getInterfaces()) {
                    if (INTERFACES.contains(itf)) {
                        names.add(reader.getClassName().replace('/', '.'));
                        break;
                    }
                }
            }
        }
        return names;
    }

    /** LogisticsCenter with loadRouterMap() calling register(name) for each table before each return. */
    static byte[] patch(byte[] center, List<String> tables) {
        ClassNode node = new ClassNode();
        new ClassReader(center).accept(node, 0);
        for (MethodNode method : node.methods) {
            if (!"loadRouterMap".equals(method.name) || !"()V".equals(method.desc)) {
                continue;
            }
            InsnList code = method.instructions;
            for (AbstractInsnNode insn : code.toArray()) {
                if (isRegisterCall(insn) && insn.getPrevious() instanceof LdcInsnNode) {
                    code.remove(insn.getPrevious());
                    code.remove(insn);
                }
            }
            for (AbstractInsnNode insn : code.toArray()) {
                if (insn.getOpcode() == Opcodes.RETURN) {
                    InsnList calls = new InsnList();
                    for (String table : tables) {
                        calls.add(new LdcInsnNode(table));
                        calls.add(new MethodInsnNode(Opcodes.INVOKESTATIC, CENTER, "register",
                                "(Ljava/lang/String;)V", false));
                    }
                    code.insertBefore(insn, calls);
                }
            }
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }

    private static boolean isRegisterCall(AbstractInsnNode insn) {
        if (insn.getOpcode() != Opcodes.INVOKESTATIC) {
            return false;
        }
        MethodInsnNode call = (MethodInsnNode) insn;
        return CENTER.equals(call.owner) && "register".equals(call.name) && "(Ljava/lang/String;)V".equals(call.desc);
    }
}
