/*
 * Compiles small Java sources in a per-test temporary directory with the annotation processor
 * active, then reads the generated TypeScript back as text and checks fragments of it. Each test
 * calls one of the compile overloads, which writes the sources, runs javac and asserts success,
 * and then reads results through ts, which looks under out/generated. A configuration error makes
 * compile throw a RuntimeException, whose messages causes gathers from the whole cause chain.
 * Tests differ only in their sources and processor options, so each expectation ties one Java
 * construct to one TypeScript shape.
 */
package com.vmware.proxygen.ts;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs javac over small sources; the processor is found through its registration on the class
 * path, as javac finds it for a user.
 */
class TsProcessorTest {

    /**
     * Invoker template. Before the colon is the import path, after it the call; per the service
     * test, the four placeholders become this.http, the qualified class name, the method name and
     * the argument array.
     */
    private static final String INVOKER = "-AserviceInvoker=app/invoker:Invoker.call(%1$s, %2$s, %3$s, %4$s)";
    /**
     * Template used instead of INVOKER for methods taking a MultipartFile, as the upload test
     * shows with Invoker.upload.
     */
    private static final String OBSERVABLE_INVOKER = "-AserviceInvokerObservable=app/invoker:Invoker.upload(%1$s, %2$s, %3$s, %4$s)";
    /**
     * Passed to every compile; the type-mapping test shows ManagedObjectReference emitted as Mor,
     * imported from app/mor.
     */
    private static final String MANAGED_OBJECT = "-AmanagedObjectClass=app/mor:Mor";

    /**
     * JUnit injects a fresh directory per test, so generated files never leak between tests.
     */
    @TempDir
    Path dir;

    /** Writes the sources ("path/Name.java", text, ...) and compiles them with -s dir/out. */
    private void compile(List<String> options, String... sources) throws IOException {
        // The sources array alternates relative path and text, so an odd length fails at sources[i
        // + 1]; ("shop/Entity.java", ENTITY) becomes dir/src/shop/Entity.java.
        List<Path> files = new ArrayList<>();
        for (int i = 0; i < sources.length; i += 2) {
            Path file = dir.resolve("src").resolve(sources[i]);
            Files.createDirectories(file.getParent());
            files.add(Files.writeString(file, sources[i + 1]));
        }
        // Created up front so the -s directory exists before javac runs; ts later reads beneath
        // it.
        Files.createDirectories(dir.resolve("out"));
        // The -s directory receives whatever the processor writes through the Filer, hence
        // out/generated when generatedSrcDir is not set.
        List<String> args = new ArrayList<>(Arrays.asList("-d", dir.resolve("classes").toString(), "-s", dir.resolve("out").toString()));
        args.addAll(options);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null)) {
            // call() yields true only when compilation had no errors; with no writer or diagnostic
            // listener given, diagnostics go to standard error.
            assertTrue(javac.getTask(null, fm, null, args, null, fm.getJavaFileObjectsFromPaths(files)).call());
        }
    }

    /**
     * Defaults for most tests: ShopModule names the module file shop-module.ts, and both invoker
     * templates plus the managed object mapping are set.
     */
    private void compile(String... sources) throws IOException {
        compile(List.of("-AmoduleName=ShopModule", INVOKER, OBSERVABLE_INVOKER, MANAGED_OBJECT), sources);
    }

    /**
     * Names follow Util.tsFilename, so class OrderService is read from
     * out/generated/order-service.ts.
     */
    private String ts(String name) throws IOException {
        return Files.readString(dir.resolve("out/generated").resolve(name));
    }

    /**
     * Shared base model, needed wherever a source refers to Entity.
     */
    private static final String ENTITY = "package shop; import com.vmware.proxygen.ts.TsModel;\n"
            + "@TsModel public class Entity { public long id; }";

    /**
     * One method uses the bare annotation, which yields the decorator value 'entity'; the other
     * keeps its explicit 'orders.place'.
     */
    private static final String SERVICE = "package shop; import com.vmware.proxygen.ts.TsService;\n"
            + "public class OrderService {\n"
            + "  @TsService public Entity getEntity(long id) { return null; }\n"
            + "  @TsService(\"orders.place\") public long place(String customer, int count) { return 0; }\n"
            + "}";

    /**
     * Checks that a model class becomes an interface plus a factory, covering inheritance,
     * constants, accessors, nested types and a generic class.
     */
    @Test
    void modelClassBecomesInterfaceWithFactory() throws IOException {
        compile("shop/Entity.java", ENTITY, "shop/Order.java",
                "package shop; import com.vmware.proxygen.ts.TsModel;\n"
                + "@TsModel public class Order extends Entity {\n"
                + "  public static final String KIND = \"order\";\n"
                + "  public String customer;\n"
                + "  public Line line;\n"
                + "  public Status status;\n"
                + "  public String getEmail() { return null; }\n"
                + "  public void setEmail(String e) {}\n"
                + "  public boolean isActive() { return true; }\n"
                + "  public void setActive(boolean a) {}\n"
                + "  public String getNick() { return null; }\n"
                + "  @TsModel public static class Line { public int quantity; }\n"
                + "  @TsModel public enum Status { OPEN, SHIPPED }\n"
                + "}", "shop/Page.java", "package shop; @com.vmware.proxygen.ts.TsModel public class Page<T> { public int size; }");
        String order = ts("order.ts");
        assertTrue(order.contains("import {Entity} from './entity';"), order);
        assertTrue(order.contains("export interface Order extends Entity {"), order);
        // Declared fields come first, then properties from getter/setter pairs; isActive with
        // setActive yields active: boolean, and nested types are qualified as Order.Line.
        assertTrue(order.contains("   customer: string;\n   line: Order.Line;\n   status: Order.Status;\n   email: string;\n   active: boolean;\n"), order);
        // getNick has no setter, so no nick property appears.
        assertFalse(order.contains("nick"), order);
        assertTrue(order.contains("export module Order{\nexport function KIND(): string {\n   return \"order\";\n}"), order);
        assertTrue(order.contains("export interface Line {\n\n   quantity: number;\n"), order);
        assertTrue(order.contains("static create = (quantity: number): Order.Line => {"), order);
        assertTrue(order.contains("export enum Status {\nOPEN  = <any>\"OPEN\",\nSHIPPED  = <any>\"SHIPPED\",\n}"), order);
        // Factory parameters start with the inherited id, then own fields, then accessor
        // properties, in the same order as the object literal.
        assertTrue(order.contains("static create = (id: number, customer: string, line: Order.Line, status: Order.Status, email: string, active: boolean): Order => {\n"
                + "      return { id: id, customer: customer, line: line, status: status, email: email, active: active, };"), order);
        // Page<T> loses its type parameter in the emitted interface.
        assertTrue(ts("page.ts").contains("export interface Page {\n\n   size: number;\n"), ts("page.ts"));
    }

    @Test
    void modelEnumBecomesEnum() throws IOException {
        compile("shop/Currency.java", "package shop; @com.vmware.proxygen.ts.TsModel public enum Currency { EUR, USD }",
                "shop/Empty.java", "package shop; @com.vmware.proxygen.ts.TsModel public enum Empty { }");
        // Each constant maps to its own name as a string value; the whole file text is compared,
        // so spacing matters.
        assertEquals("export enum Currency {\nEUR  = <any>\"EUR\",\nUSD  = <any>\"USD\",\n}\n", ts("currency.ts"));
        // An enum with no constants still gets braces with an empty line between them.
        assertEquals("export enum Empty {\n\n}\n", ts("empty.ts"));
    }

    @Test
    void serviceClassBecomesInjectableCallingTheInvoker() throws IOException {
        compile("shop/Entity.java", ENTITY, "shop/OrderService.java", SERVICE);
        String service = ts("order-service.ts");
        assertTrue(service.contains("import {Invoker} from 'app/invoker';"), service);
        assertTrue(service.contains("import {Entity} from './entity';"), service);
        // A concrete service becomes an @Injectable class whose constructor keeps HttpClient as
        // the protected http used by the invoker call.
        assertTrue(service.contains("@Injectable()\nexport class OrderService {\n\n   constructor(protected http: HttpClient){}\n"), service);
        assertTrue(service.contains("   @tsService('entity')\n   getEntity(id: number): Promise<Entity> {\n"
                + "      return Invoker.call(this.http, \"shop.OrderService\", \"getEntity\", [id])"), service);
        assertTrue(service.contains("   @tsService('orders.place')\n   place(customer: string, count: number): Promise<number> {\n"
                + "      return Invoker.call(this.http, \"shop.OrderService\", \"place\", [customer, count])"), service);
    }

    /**
     * An abstract service is emitted abstract and not injectable; the concrete subclass imports it
     * and forwards http to super.
     */
    @Test
    void abstractServiceGivesAbstractClassAndSubclassCallsSuper() throws IOException {
        compile("shop/Base.java", "package shop; import com.vmware.proxygen.ts.TsService;\n"
                        + "public abstract class Base { @TsService public abstract String getName(int id); }",
                "shop/Impl.java", "package shop; import com.vmware.proxygen.ts.TsService;\n"
                        + "public class Impl extends Base { @TsService public String getName(int id) { return null; } }");
        String base = ts("base.ts");
        assertTrue(base.contains("export abstract class Base {"), base);
        assertTrue(base.contains("   abstract getName(id: number): Promise<string>;\n"), base);
        assertFalse(base.contains("Injectable"), base);
        String impl = ts("impl.ts");
        assertTrue(impl.contains("import {Base} from './base';"), impl);
        // The subclass constructor passes http to the base constructor instead of redeclaring it.
        assertTrue(impl.contains("export class Impl extends Base {\n\n   constructor(http: HttpClient) {\n      super(http);\n   }"), impl);
        // The class name in the call is the subclass's, shop.Impl, not the base's.
        assertTrue(impl.contains("Invoker.call(this.http, \"shop.Impl\", \"getName\", [id])"), impl);
    }

    @Test
    void multipartFileParameterGivesObservable() throws IOException {
        // The source imports Spring's MultipartFile, so that class must be on the test class path
        // or the compile assertion fails.
        compile("shop/Files.java", "package shop; import com.vmware.proxygen.ts.TsService;\n"
                + "import org.springframework.web.multipart.MultipartFile;\n"
                + "public class Files { @TsService public boolean upload(String id, MultipartFile file) { return true; } }");
        String files = ts("files.ts");
        assertTrue(files.contains("import {Observable} from 'rxjs';"), files);
        // The file parameter becomes any, the return becomes Observable, and the call switches to
        // the observable invoker template.
        assertTrue(files.contains("upload(id: string, file: any): Observable<boolean> {\n"
                + "      return Invoker.upload(this.http, \"shop.Files\", \"upload\", [id, file])"), files);
    }

    @Test
    void moduleListsInjectableServicesOnly() throws IOException {
        // Base is abstract, so it must not show up among the providers.
        compile("shop/Entity.java", ENTITY, "shop/OrderService.java", SERVICE,
                "shop/Base.java", "package shop; public abstract class Base { @com.vmware.proxygen.ts.TsService public abstract int count(); }");
        String module = ts("shop-module.ts");
        assertTrue(module.contains("import {OrderService} from './order-service';"), module);
        // The providers list holds exactly OrderService, confirming the abstract Base is left out.
        assertTrue(module.contains("@NgModule({\n   providers: [OrderService]\n})\n\nexport class ShopModule {"), module);
    }

    /**
     * With generatedSrcDir set, the old ts/generated tree is deleted and files are written there
     * directly instead of through the Filer.
     */
    @Test
    void outputGoesToGeneratedSrcDirAfterClearingItsOldTree() throws IOException {
        Path stale = dir.resolve("ts/generated/old/stale.ts");
        Files.createDirectories(stale.getParent());
        Files.writeString(stale, "old");
        // No service source and no invoker options: a compile with only a model needs neither
        // template.
        compile(List.of("-AgeneratedSrcDir=" + dir.resolve("ts"), MANAGED_OBJECT), "shop/Entity.java", ENTITY);
        // The stale subdirectory is gone, not just overwritten, so the whole old tree was cleared.
        assertFalse(Files.exists(dir.resolve("ts/generated/old")));
        assertTrue(Files.readString(dir.resolve("ts/generated/entity.ts")).contains("export interface Entity {"));
        // Nothing lands under the -s directory in this mode.
        assertFalse(Files.exists(dir.resolve("out/generated")));
    }

    @Test
    void withoutGeneratedSrcDirOutputGoesThroughTheFiler() throws IOException {
        // Only the managed object option is given; without generatedSrcDir, output lands under the
        // -s directory.
        compile(List.of(MANAGED_OBJECT), "shop/Entity.java", ENTITY);
        assertTrue(ts("entity.ts").contains("export interface Entity {"));
    }

    /**
     * Omitting serviceInvoker, or giving a template with one placeholder instead of four, makes
     * the processor throw, which compile surfaces as a RuntimeException.
     */
    @Test
    void missingOrMalformedInvokerFailsTheCompile() {
        RuntimeException missing = assertThrows(RuntimeException.class,
                () -> compile(List.of(MANAGED_OBJECT, OBSERVABLE_INVOKER), "shop/OrderService.java", SERVICE, "shop/Entity.java", ENTITY));
        // The expected text may sit on any exception in the chain, so the joined messages are
        // searched.
        assertTrue(causes(missing).contains("Missing config param: serviceInvoker"), causes(missing));
        RuntimeException malformed = assertThrows(RuntimeException.class,
                () -> compile(List.of(MANAGED_OBJECT, OBSERVABLE_INVOKER, "-AserviceInvoker=Invoker.call(%1$s)"), "shop/OrderService.java", SERVICE, "shop/Entity.java", ENTITY));
        assertTrue(causes(malformed).contains("Invalid config property 'serviceInvoker'"), causes(malformed));
    }

    /**
     * Appends the message of t and of each cause, one per line, stopping when getCause returns
     * null; a null message is appended as "null".
     */
    private static String causes(Throwable t) {
        StringBuilder messages = new StringBuilder();
        for (; t != null; t = t.getCause()) {
            messages.append(t.getMessage()).append('\n');
        }
        return messages.toString();
    }

    /**
     * One model field per mapping: int, Integer and double become number, boolean and Boolean
     * become boolean, Date becomes number, List<String> and long[] become arrays, Thread falls
     * back to any, and ManagedObjectReference becomes the configured Mor.
     */
    @Test
    void javaTypesMapToTsTypes() throws IOException {
        // Vm has no package, so its output is vm.ts directly under generated.
        compile("Vm.java", "@com.vmware.proxygen.ts.TsModel public class Vm {\n"
                + "  public int a; public Integer b; public boolean c; public Boolean d; public double e; public String f;\n"
                + "  public java.util.Date created; public java.util.List<String> names; public long[] ids;\n"
                + "  public Thread other; public ManagedObjectReference ref;\n"
                + "}\n"
                + "class ManagedObjectReference {}");
        String vm = ts("vm.ts");
        assertTrue(vm.contains("import {Mor} from 'app/mor';"), vm);
        assertTrue(vm.contains("   a: number;\n   b: number;\n   c: boolean;\n   d: boolean;\n   e: number;\n   f: string;\n"
                + "   created: number;\n   names: string[];\n   ids: number[];\n   other: any;\n   ref: Mor;\n"), vm);
    }
}
