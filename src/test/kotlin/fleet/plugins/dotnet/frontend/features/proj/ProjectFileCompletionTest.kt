package fleet.plugins.dotnet.frontend.features.proj

import example.Host
import java.io.File
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ProjectFileCompletionTest {
  @TempDir
  lateinit var dir: File
  private val host = Host()

  @AfterEach
  fun close() {
    host.close()
    System.clearProperty("nuget.packages")
  }

  // writes [text] to [name] with its `|` removed and completes there: the replaced text, then one line an item
  private fun complete(name: String, text: String): List<String> {
    // The caret marker is removed before writing. The parent folders are made so that nested names
    // can be used.
    val file = File(dir, name).apply { parentFile.mkdirs(); writeText(text.replace("|", "")) }
    val before = text.substringBefore('|')
    // The line is the count of newlines before the caret plus one. The column is the distance from
    // the last newline, which is 1-based; with no newline, lastIndexOf gives -1 and the column is
    // length plus one. For example, "<Project>\n  <PropertyGroup>\n    |" gives 3:5.
    return host.execute("complete $file ${before.count { it == '\n' } + 1}:${before.length - before.lastIndexOf('\n')}").lines()
  }

  private fun property(tag: String, value: String) = "<Project>\n  <PropertyGroup>\n    <$tag>$value</$tag>\n  </PropertyGroup>\n</Project>"

  @Test
  fun `property tags and their listed values`() {
    val tags = complete("a.csproj", "<Project>\n  <PropertyGroup>\n    |\n  </PropertyGroup>\n</Project>")
    // A tag with listed values, such as OutputType, opens completion again inside the inserted
    // tag. RootNamespace has no such values, so it only inserts.
    assertTrue("OutputType  inserts <OutputType><caret></OutputType>  then InvokeCompletion" in tags)
    assertTrue("RootNamespace  inserts <RootNamespace><caret></RootNamespace>" in tags)
    assertEquals(listOf("replaces \"\"", "Library", "Exe", "Module", "Winexe"), complete("b.csproj", property("OutputType", "|")))
    // The typed "t" is replaced as a whole and filters the values down to true.
    assertEquals(listOf("replaces \"t\"", "true"), complete("c.csproj", property("Optimize", "t|")))
  }

  @Test
  fun `frameworks and language versions`() {
    // Before any folder is opened, the first framework offered is net7.0. After "open", the
    // backend's list, which begins with net9.0, is used.
    assertEquals("net7.0", complete("a.csproj", property("TargetFramework", "|"))[1])
    host.execute("open $dir")
    assertEquals(listOf("replaces \"\"", "net9.0"), complete("b.csproj", property("TargetFrameworks", "net6.0;|")).take(2))
    // With the caret inside an entry of a semicolon list, the whole entry "net5.0" is replaced,
    // not just "ne", and the entries around it are kept.
    assertEquals(listOf("replaces \"net5.0\"", "net9.0"), complete("c.csproj", property("TargetFrameworks", "net6.0;ne|t5.0;net7.0")).take(2))
    // An item prints as its id, then its description in parentheses.
    assertEquals("13  (C# 13)", complete("d.csproj", property("LangVersion", "|"))[1])
  }

  @Test
  fun `packages and their versions, newest and typed first`() {
    // This lays out the <folder>/<id>/<version> folders that the backend lists, with ids in
    // lowercase as on disk.
    listOf("Newtonsoft.Json/1.2.0", "Newtonsoft.Json/2.0.0", "Newtonsoft.Json/2.1.0-rc", "Newtonsoft.Json/2.1.0", "xunit/2.9.0")
      .forEach { File(dir, "nuget/${it.lowercase()}").mkdirs() }
    System.setProperty("nuget.packages", File(dir, "nuget").path)
    host.execute("open $dir")
    val reference = "<Project>\n  <ItemGroup>\n    <PackageReference Include=\"%s\" %s/>\n  </ItemGroup>\n</Project>"
    // The folder name is matched against "new" regardless of case. Accepting it also writes the
    // Version attribute and completes again inside it.
    assertEquals("newtonsoft.json  inserts newtonsoft.json\" Version=\"<caret>  then InvokeCompletion",
                 complete("a.csproj", reference.format("new|", ""))[1])
    // With nothing typed, versions come newest first, and a prerelease, marked by its '-', follows
    // the release of the same number.
    assertEquals(listOf("2.1.0", "2.1.0-rc  (prerelease)", "2.0.0", "1.2.0"),
                 complete("b.csproj", reference.format("newtonsoft.json", "Version=\"|\" ")).drop(1))
    // With "1" typed, only versions containing a 1 are left, so 2.0.0 drops out and 1.2.0, which
    // starts with it, moves first.
    assertEquals(listOf("1.2.0", "2.1.0", "2.1.0-rc  (prerelease)"),
                 complete("c.csproj", reference.format("newtonsoft.json", "Version=\"1|\" ")).drop(1))
  }

  @Test
  fun `project references with their status`() {
    // The sample solution is read relative to the working folder and copied, so the test can edit
    // the copy.
    File("samples/Shop").copyRecursively(File(dir, "Shop"))
    val app = File(dir, "Shop/App/App.csproj")
    app.writeText(app.readText().replace("</Project>", "  <ItemGroup>\n    <ProjectReference Include=\"\" />\n  </ItemGroup>\n</Project>"))
    host.execute("open ${File(dir, "Shop")}")
    val line = app.readLines().indexOfFirst { "ProjectReference" in it } + 1
    // Column 32 lies between the two quotes of Include="". The items show a backslash path
    // relative to App's folder, a status, and the normalized absolute path. App.Tests is expected
    // as Circular, which in the backend means its references lead back to App.
    assertEquals(listOf("App.csproj  (Self reference)  (${app.toPath().normalize()})",
                        "..\\App.Tests\\App.Tests.csproj  (Circular)  (${File(dir, "Shop/App.Tests/App.Tests.csproj").toPath().normalize()})"),
                 host.execute("complete $app $line:32").lines().drop(1))
  }
}
