// Stand-in for the update server at https://updates.example, which can't be had here: a static file
// server for a folder, over HTTPS on 127.0.0.1:443, with the self-signed certificate for that name in
// server.p12 beside this file. The test JVM resolves the name through hosts beside this file and
// trusts server.p12 (pom.xml). manifest-key.pk8 beside this file is the placeholder private key that
// signs the manifests it serves; its public half ships as assets/jesuslog-update-key.txt.
package example.updates

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class UpdateServer(val root: File, keyStore: File, password: String) : AutoCloseable {
  val server: HttpsServer = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0).apply {
    val keys = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, password.toCharArray()) } }
    val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password.toCharArray()) }.keyManagers
    httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) })
    executor = Executors.newCachedThreadPool()
    createContext("/") { exchange ->
      exchange.use {
        val file = File(root, it.requestURI.path)
        if (file.isFile) {
          it.sendResponseHeaders(200, file.length())
          file.inputStream().use { input -> input.copyTo(it.responseBody) }
        } else {
          it.sendResponseHeaders(404, -1)
        }
      }
    }
    start()
  }

  override fun close() = server.stop(0)
}
