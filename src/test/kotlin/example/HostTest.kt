package example

import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.io.TempDir

/**
 * A test through the start's host: [run] executes a command and fails on an error it prints; [temp] holds copies of
 * the sample.
 */
abstract class HostTest {
  protected val host = Host()

  @TempDir
  lateinit var temp: Path

  @AfterEach
  fun close() = host.close()

  protected fun run(line: String): String = host.execute(line).also { assertTrue(!it.contains("error:"), it) }
}
