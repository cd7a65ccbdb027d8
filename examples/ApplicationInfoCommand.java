/*
 * Asks the landscape over HTTP about one application and prints the answer beside the names it was
 * asked for. The host, subaccount and application come from getters inherited from
 * ComponentCommand, and the request goes through its HTTP client. run reads the whole response
 * body as a JSON object and hands label/value pairs to DumpHelper.
 */
package examples;

import com.beust.jcommander.Parameters;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sap.jpaas.infrastructure.console.command.ComponentCommand;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.util.DumpHelper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * A caller's command: found by the scan once its jar is in tools/lib, it asks the landscape about
 * an application through the base classes' HTTP client and prints the answer.
 */
@Parameters(commandDescription = "Shows what the landscape answers about an application")
public class ApplicationInfoCommand extends ComponentCommand<Object> {

    @Override
    public void run() throws CommandException {
        try {
            // For host h, subaccount acct1 and application myapp, the request goes to
            // h/acct1/myapp.
            HttpResponse response = getHttpClient().execute(new HttpGet(getHost() + "/" + getAccount() + "/" + getApplication()));
            JsonObject answer = JsonParser.parseString(EntityUtils.toString(response.getEntity())).getAsJsonObject();
            // After the title, arguments alternate label and value. The landscape and user values
            // are JsonElements and print in JSON form, so a string keeps its quotes.
            DumpHelper.dumpOperationList(getUser(), "Application on " + getHost(), "Subaccount", getAccount(),
                "Application", getApplication(), "Landscape", answer.get("landscape"), "Signed in as", answer.get("user"));
        } catch (IOException e) {
            // Any I/O failure of the request or the body read leaves run as a CommandException.
            throw new CommandException(e);
        }
    }

    @Override
    public void cleanup() throws CommandException {
    }

    @Override
    public String getName() {
        return "app-info";
    }

    @Override
    public String getGroup() {
        return "example";
    }
}
