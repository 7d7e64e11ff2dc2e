#!/bin/sh
# Builds the native stand-ins in stubs/ with gcc into OUTDIR (default target/native):
# libMSMQFix.so (msmq/), libDynaPass.so (dynapass/), libfixengineR.so and capihost (capi/).
# JNI headers and libjvm come from the default JDK (the one `javac` runs).
set -e
STUBS=$(cd "$(dirname "$0")" && pwd)
OUT=${1:-target/native}
JDK=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
JNI="-I$JDK/include -I$JDK/include/linux"
CFLAGS="-O2 -Wall -Wno-format-truncation -fPIC"
mkdir -p "$OUT"
gcc $CFLAGS $JNI -shared -o "$OUT/libMSMQFix.so" "$STUBS/msmq/MSMQFix.c" -lpthread
gcc $CFLAGS $JNI -shared -o "$OUT/libDynaPass.so" "$STUBS/dynapass/DynaPass.c"
gcc $CFLAGS $JNI -shared -o "$OUT/libfixengineR.so" "$STUBS/capi/fixengineR.c"
gcc $CFLAGS $JNI -o "$OUT/capihost" "$STUBS/capi/capihost.c" \
	-L"$JDK/lib/server" -ljvm -Wl,-rpath,"$JDK/lib/server"
