/*
 * Models a JSON reply listing environments, each with a name and a list of named services that
 * carry a domain.
 */
package app.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class EnvListResponse : GsonBaseResponse() {

    val envs: List<Env> = Collections.emptyList() //a list of Env

    @Gsonlizable
    class Service2 {
        val name: String = ""
        val domain: String = ""
    }

    @Gsonlizable
    class Env {
        val name: String = ""
        val services: List<Service2> = Collections.emptyList()
    }
}
