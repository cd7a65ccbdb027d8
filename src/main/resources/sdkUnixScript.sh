#!/bin/sh
# Upgrades the SDK on Linux and Mac. The sdk-upgrade command copies this script out of its jar and
# runs it as
#   sdkUnixScript.sh <pid> <old SDK>/ <new SDK>/ <backup>/
# after it has backed the old SDK up; on Mac each path comes wrapped in double quotes. The old
# SDK's content is replaced with the new SDK's, but for its server folder. The Java process <pid>
# copies this script's output until the script ends, so the script does not wait for it.
OLD_SDK=$(printf '%s' "$2" | tr -d '"')
NEW_SDK=$(printf '%s' "$3" | tr -d '"')

find "$OLD_SDK" -mindepth 1 -maxdepth 1 ! -name server -exec rm -rf {} +
cp -R "$NEW_SDK". "$OLD_SDK"
# unzipping drops the run bit
chmod a+x "$OLD_SDK"tools/*.sh
rm -rf "$NEW_SDK"
echo "The SDK upgrade is done: $OLD_SDK"
