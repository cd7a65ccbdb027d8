/*
 * Implements the "version" console command: it reads the local SDK release version and runtime id
 * through VersionUtilities and, with -u, asks SDKVersionStatusUtils how that version compares with
 * what the region host offers. runForStructuredOutput collects everything into a string map, and
 * run renders that map, choosing a print layout from the validity-status entry. With -c or -j, run
 * then lists JAR and command versions taken from the CommandManager. During an update check the
 * host field is overwritten with its normalized form.
 */
package com.sap.jpaas.infrastructure.console.version;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.sap.core.utils.sdk.status.RuntimeType;
import com.sap.core.utils.sdk.status.SDKStatus;
import com.sap.core.utils.sdk.status.SDKVersionStatus;
import com.sap.core.utils.sdk.status.SDKVersionStatusUtils;
import com.sap.core.utils.sdk.status.SdkRuntimeUndefinedException;
import com.sap.jpaas.infrastructure.console.CommandManager;
import com.sap.jpaas.infrastructure.console.ConsoleClient;
import com.sap.jpaas.infrastructure.console.command.ConsoleCommand;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.exception.SDKException;
import com.sap.jpaas.infrastructure.console.model.CommandModel;
import com.sap.jpaas.infrastructure.console.util.DumpHelper;
import com.sap.jpaas.infrastructure.console.validator.HostValidator;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.naming.ServiceUnavailableException;

/**
 * JCommander shows this description in help; the boolean fields below are set by JCommander from
 * the matching flags before run is called.
 */
@Parameters(commandDescription = "Shows SDK version, runtime, JAR files, and command versions and checks for SDK updates")
public class VersionCommand extends ConsoleCommand<Map<String, String>> {

  public static final String SAP_NET_WEAVER_NEO = "SAP Cloud Platform";
  protected static final String RELEASE_VERSION = "release.version";
  private static final String SDK_VERSION_OUTPUT = "SDK version";
  private static final String RUNTIME_OUTPUT = "Runtime";
  private static final String MSG_DOWNLOAD_NEW_SDK = "SDK is not supported. Download a new SDK.";
  private static final String MSG_SDK_STATUS_UNDEFINED = "The SDK status could not be determined.";

  private static final String EMPTY_MESSAGE = "";
  /**
   * Labels are padded so the colons line up: "SDK version" (11 chars) plus 4 spaces and "Runtime"
   * (7 chars) plus 8 spaces both reach column 15, giving e.g. "SDK version    : 2.1.0 - latest".
   */
  private static final String SDK_STATUS_VERSION_FORMAT = "%s    : %s %s";
  private static final String SDK_VERSION_FORMAT = "%s    : %s";
  /**
   * The 17 leading spaces equal the 15-char label plus ": ", so follow-up lines start under the
   * version value.
   */
  private static final String SDK_MESSAGE_FORMAT = "                 %s";
  private static final String SDK_MESSAGE_WITH_AVAILABLE_VERSION_FORMAT = "                 %s %s";
  private static final String RUNTIME_FORMAT = "%s        : %s";
  private static final String SDK_VERSION_OUTPUT_LATEST_LINE1 = "- latest";
  private static final String SDK_VERSION_OUTPUT_HOT_FIX_LINE1 = "- hot-fix available";
  private static final String SDK_VERSION_OUTPUT_HOT_FIX_LINE2 = "Upgrade to version";
  private static final String SDK_VERSION_OUTPUT_UPDATE_LINE1 = "- not latest";
  private static final String SDK_VERSION_OUTPUT_UPDATE_LINE2 = "Consider upgrading to the latest version";
  private static final String SDK_VERSION_OUTPUT_NOT_SUPPORTED_LINE1 = "- deprecated";
  private static final String SDK_VERSION_OUTPUT_NOT_SUPPORTED_LINE2 = "This version may not work";
  private static final String SDK_VERSION_OUTPUT_NOT_SUPPORTED_LINE3 = "Upgrade to the latest version";

  private static final String CANNOT_RETURN_VERSION_INFORMATION = "Cannot return version information. The folder structure of the SDK seems inconsistent. Install a fresh SDK copy.";

  /**
   * Keys of the map returned by runForStructuredOutput; run reads them back with the same
   * constants, so renaming one on only one side loses that value.
   */
  private static final String SDKVERSION = "SDKVersion";
  private static final String RUNTIME = "Runtime";
  private static final String UPDATED_VERSION = "updatedVersion";
  private static final String DOWNLOAD_URL = "downloadUrl";
  private static final String LATEST_VERSION = "latestVersion";
  private static final String VALIDITY_STATUS = "validityStatus";
  private static final String HTTPS_TOOLS = "https://tools.";

  @Parameter(names = { "-c", "--commands" }, description = "Lists command versions")
  boolean showCommands;

  @Parameter(names = { "-j", "-jars", "--jars" }, description = "Lists JAR files")
  boolean showJARs;

  @Parameter(names = { "-u",
      "--updates" }, description = "Checks for updates and hot-fixes and whether the SDK version is still supported; shows the latest available version")
  boolean updates;

  /**
   * Hidden from help; used only when -u is given, as the landscape in the update check and in the
   * download URL.
   */
  @Parameter(names = { "-h",
      "--host" }, description = "Region host on which you execute the command", hidden = true)
  String host = "hana.ondemand.com";

  @Override
  public void init() throws CommandException {
  }

  @Override
  public void run() throws CommandException {
    Map<String, String> structuredOutput = runForStructuredOutput();
    // The status key is present only when -u was given, because only fillStructuredOutput adds it;
    // otherwise the plain two-line layout is printed.
    String sdkStatus = structuredOutput.get(VALIDITY_STATUS);
    if (sdkStatus != null) {
      // The map stores the enum name(), so valueOf restores the same constant; a status with no
      // case here prints no SDK or runtime line.
      switch (SDKStatus.valueOf(sdkStatus)) {
        case LATEST:
          dumpLatestSDK(SDK_VERSION_OUTPUT, RUNTIME_OUTPUT, structuredOutput.get(SDKVERSION),
              structuredOutput.get(RUNTIME), SDK_VERSION_OUTPUT_LATEST_LINE1);
          break;
        case HOTFIX_AVAILABLE:
          dumpHotFixUpdateAvailableSDK(SDK_VERSION_OUTPUT, RUNTIME_OUTPUT, structuredOutput.get(SDKVERSION),
              structuredOutput.get(RUNTIME), structuredOutput.get(UPDATED_VERSION), SDK_VERSION_OUTPUT_HOT_FIX_LINE1,
              SDK_VERSION_OUTPUT_HOT_FIX_LINE2);
          break;
        case UPDATE_AVAILABLE:
          // An available update is stored under LATEST_VERSION, while a hot-fix uses
          // UPDATED_VERSION; both keys must match fillStructuredOutput.
          dumpHotFixUpdateAvailableSDK(SDK_VERSION_OUTPUT, RUNTIME_OUTPUT, structuredOutput.get(SDKVERSION),
              structuredOutput.get(RUNTIME), structuredOutput.get(LATEST_VERSION), SDK_VERSION_OUTPUT_UPDATE_LINE1,
              SDK_VERSION_OUTPUT_UPDATE_LINE2);
          break;
        case NOT_SUPPORTED:
          dumpNotSupportedSDK(SDK_VERSION_OUTPUT, RUNTIME_OUTPUT, structuredOutput.get(SDKVERSION),
              structuredOutput.get(RUNTIME), structuredOutput.get(LATEST_VERSION),
              SDK_VERSION_OUTPUT_NOT_SUPPORTED_LINE1, SDK_VERSION_OUTPUT_NOT_SUPPORTED_LINE2,
              SDK_VERSION_OUTPUT_NOT_SUPPORTED_LINE3);
          break;
        default:
      }
    } else {
      dumpSDK(SDK_VERSION_OUTPUT, RUNTIME_OUTPUT, structuredOutput.get(SDKVERSION), structuredOutput.get(RUNTIME));
    }

    // Either flag alone is enough; dumpCommandVersions decides from the two flags which rows to
    // print.
    if (showCommands || showJARs) {
      dumpCommandVersions(showCommands, showJARs);
    }
    DumpHelper.dump(EMPTY_MESSAGE);
  }

  @Override
  public Map<String, String> runForStructuredOutput() throws CommandException {
    // A missing property comes back as "<unknown>" rather than "unknown", so the output marks it
    // visibly.
    final String neoSDKVersion = formatString(VersionUtilities.getReleaseVersion());
    String neoRuntime = formatString(VersionUtilities.getRuntime());

    Map<String, String> structuredOutput = null;
    if (updates) {
      // Both values were already wrapped by formatString, so the check compares against the
      // wrapped form as well.
      final String formatUnknown = formatString(VersionUtilities.UNKNOWN_VERSION);
      if (neoSDKVersion.equals(formatUnknown) || neoRuntime.equals(formatUnknown)) {
        throw new SDKException(CANNOT_RETURN_VERSION_INFORMATION);
      }

      // parseRuntime returns null when the version cannot be parsed or the runtime id is not
      // recognized; the update check cannot continue without a runtime type.
      RuntimeType runtimeType = VersionUtilities.parseRuntime(neoRuntime, neoSDKVersion);
      if (runtimeType == null) {
        throw new SDKException(CANNOT_RETURN_VERSION_INFORMATION);
      }

      // The normalized host is stored back into the field and is later passed to
      // fillStructuredOutput as the landscape.
      host = HostValidator.removeHttpsScheme(host);
      SDKVersionStatus status = null;
      try {
        status = SDKVersionStatusUtils.determineStatus(neoSDKVersion, host, runtimeType);
      } catch (final IOException ex) {
        throw new CommandException(ex.getMessage(), ex);
      } catch (final ServiceUnavailableException ex) {
        throw new CommandException(ex.getMessage(), ex);
      } catch (SdkRuntimeUndefinedException ex) {
        // A runtime that cannot be resolved is reported as an unsupported SDK instead of passing
        // on the library's message.
        throw new CommandException(MSG_DOWNLOAD_NEW_SDK, ex);
      }

      SDKStatus sdkStatus = status.getStatus();
      // Rejecting UNDEFINED here means run only ever receives one of the four statuses it lays
      // out.
      if (sdkStatus.equals(SDKStatus.UNDEFINED)) {
        throw new CommandException(MSG_SDK_STATUS_UNDEFINED);
      } else {
        structuredOutput = fillStructuredOutput(neoSDKVersion, neoRuntime, status, host);
      }

    } else {
      // Without -u the map holds just these two keys, so run takes the dumpSDK branch.
      structuredOutput = new HashMap<>();
      structuredOutput.put(SDKVERSION, neoSDKVersion);
      structuredOutput.put(RUNTIME, neoRuntime);
    }
    return structuredOutput;
  }

  /**
   * Column width is the length of the longest JAR location in JAR mode, or of the longest visible
   * command name otherwise; with names of 10 and 25 chars the format becomes "   %-25s   %s".
   */
  private void dumpCommandVersions(boolean showCommands, boolean showJARs) {
    final CommandManager manager = ConsoleClient.getManager();
    final Map<String, String> versions = manager.getJarVersions();
    final Map<String, Set<String>> commands = manager.getCommandVersions();

    DumpHelper.dump(EMPTY_MESSAGE);
    DumpHelper.dump("Command versions:");
    int maxKeyLength = 0;
    Collection<String> values;
    if (showJARs) {
      values = versions.keySet();
    } else {
      values = CommandModel.getVisibleCommandNames(manager.getCommandModels());
    }
    for (String key : values) {
      if (maxKeyLength < key.length()) {
        maxKeyLength = key.length();
      }
    }
    String formatString = "   %-" + maxKeyLength + "s   %s";
    // Rows are grouped by JAR. With -j each JAR gets a row of location and version, and its
    // commands (if -c is also given) are indented six spaces below it. With only -c, each command
    // is printed with the version of the JAR it belongs to.
    for (final String location : versions.keySet()) {
      final String version = versions.get(location);
      if (showJARs) {
        DumpHelper.dump(String.format(formatString, location, version));
      }
      if (showCommands) {
        for (final String command : commands.get(location)) {
          if (showJARs) {
            DumpHelper.dump("      " + command);
          } else {
            DumpHelper.dump(String.format(formatString, command, version));
          }
        }
      }
    }
  }

  @Override
  public void cleanup() throws CommandException {
  }

  @Override
  public String getName() {
    return "version";
  }

  @Override
  public String getGroup() {
    return "system";
  }

  /**
   * Only the exact "unknown" marker is wrapped in angle brackets; every other string is returned
   * unchanged.
   */
  private String formatString(String string) {
    if (VersionUtilities.UNKNOWN_VERSION.equals(string)) {
      return "<" + string + ">";
    }
    return string;
  }

  private Map<String, String> fillStructuredOutput(String neoSDKVersion, String runtime,
      SDKVersionStatus sdkVersionStatus, String landscape) {

    Map<String, String> structuredOutput = new HashMap<String, String>();
    SDKStatus sdkStatus = sdkVersionStatus.getStatus();
    // This is the version the status check reports as available, not the locally installed one.
    String sdkVersion = sdkVersionStatus.getSdk().getVersion();
    String sdkUrl = HTTPS_TOOLS + landscape + "/" + sdkVersionStatus.getSdk().getDownloadUrl();

    structuredOutput.put(SDKVERSION, neoSDKVersion);
    structuredOutput.put(RUNTIME, runtime);
    structuredOutput.put(VALIDITY_STATUS, sdkStatus.name());

    // LATEST adds no keys beyond version, runtime and status; NOT_SUPPORTED shares the
    // LATEST_VERSION key with UPDATE_AVAILABLE.
    switch (sdkStatus) {
      case HOTFIX_AVAILABLE:
        structuredOutput.put(UPDATED_VERSION, sdkVersion);
        structuredOutput.put(DOWNLOAD_URL, sdkUrl);
        break;
      case UPDATE_AVAILABLE:
      case NOT_SUPPORTED:
        structuredOutput.put(LATEST_VERSION, sdkVersion);
        structuredOutput.put(DOWNLOAD_URL, sdkUrl);
        break;
      default:
    }
    return structuredOutput;
  }

  private void dumpLatestSDK(String sdkText, String runtimeText, String sdkVersion, String runtime,
      String line1Text) {
    DumpHelper.dump(String.format(SDK_STATUS_VERSION_FORMAT, sdkText, sdkVersion, line1Text));
    DumpHelper.dump(String.format(RUNTIME_FORMAT, runtimeText, runtime));
  }

  /**
   * Used for both hot-fix and update statuses; only the status text, advice text and target
   * version differ.
   */
  private void dumpHotFixUpdateAvailableSDK(String sdkText, String runtimeText, String sdkVersion, String runtime,
      String sdkAvailable, String line1Text, String line2Text) {
    DumpHelper.dump(String.format(SDK_STATUS_VERSION_FORMAT, sdkText, sdkVersion, line1Text));
    DumpHelper.dump(String.format(SDK_MESSAGE_WITH_AVAILABLE_VERSION_FORMAT, line2Text, sdkAvailable));
    DumpHelper.dump(String.format(RUNTIME_FORMAT, runtimeText, runtime));
  }

  /**
   * Prints four lines: status, warning, upgrade target, then runtime.
   */
  private void dumpNotSupportedSDK(String sdkText, String runtimeText, String sdkVersion, String runtime,
      String sdkAvailable, String line1Text, String line2Text, String line3Text) {
    DumpHelper.dump(String.format(SDK_STATUS_VERSION_FORMAT, sdkText, sdkVersion, line1Text));
    DumpHelper.dump(String.format(SDK_MESSAGE_FORMAT, line2Text));
    DumpHelper.dump(String.format(SDK_MESSAGE_WITH_AVAILABLE_VERSION_FORMAT, line3Text, sdkAvailable));
    DumpHelper.dump(String.format(RUNTIME_FORMAT, runtimeText, runtime));
  }

  /**
   * Used when no update check ran, so no status suffix follows the version.
   */
  private void dumpSDK(String sdkText, String runtimeText, String sdkVersion, String runtime) {
    DumpHelper.dump(String.format(SDK_VERSION_FORMAT, sdkText, sdkVersion));
    DumpHelper.dump(String.format(RUNTIME_FORMAT, runtimeText, runtime));
  }

}
