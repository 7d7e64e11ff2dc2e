@echo off
REM Environment of an installed gateway; utl.InsertHomeToScripts nt FIX_HOME rewrites the home line.
SET FIX_HOME=C:\fixgateway
SET CLASSPATH=%FIX_HOME%\classes;%FIX_HOME%\lib\*
