@echo off
rem Upgrades the SDK on Windows. The sdk-upgrade command copies this script out of its jar and
rem starts it in a window of its own as
rem   sdkWinScript.bat <pid> "<old SDK>\" "<new SDK>" "<backup>"
rem after it has backed the old SDK up. Files in use cannot be replaced, so the script first waits
rem until process <pid> is gone. The old SDK's content is replaced with the new SDK's, but for its
rem server folder.
set OLD_SDK=%~2
set NEW_SDK=%~3

:wait
tasklist /FI "PID eq %1" /NH 2>NUL | find " %1 " >NUL
if not errorlevel 1 (
    timeout /T 1 /NOBREAK >NUL
    goto wait
)

for /D %%D in ("%OLD_SDK%*") do if /I not "%%~nxD"=="server" rmdir /S /Q "%%D"
del /F /Q "%OLD_SDK%*"
xcopy "%NEW_SDK%" "%OLD_SDK%." /E /I /Y /Q >NUL
rmdir /S /Q "%NEW_SDK%"
echo The SDK upgrade is done: %OLD_SDK%
