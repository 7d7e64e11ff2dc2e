#!/bin/sh
# Environment of an installed gateway; utl.InsertHomeToScripts x FIX_HOME rewrites the home line.
FIX_HOME=/opt/fixgateway
export FIX_HOME
CLASSPATH="$FIX_HOME/classes:$FIX_HOME/lib/*"
export CLASSPATH
