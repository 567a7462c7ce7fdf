#!/bin/bash
# usage: build/check.sh NAME [path prefix under src/main/java ...]
# A developer's check, not the build: compiles EVERY file of src/main/java and stubs/ (the excluded ones
# too) in /tmp/check/NAME and prints the errors of the files under the given prefixes (all when none).
# Kotlin is compiled first; javac sees the Kotlin classes of this run when Kotlin compiled, else those
# of the last `mvn compile` (target/classes). Needs one `mvn -q compile` first (AARs, class path).
set -uo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd); T=$BASE/target
NAME=${1:?name}; shift
CD=/tmp/check/$NAME; rm -rf "$CD"; mkdir -p "$CD"
M2=${M2:-$HOME/.m2/repository}; KV=2.2.21
[ -f "$T/classpath.txt" ] || { echo "run mvn -q compile and mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt first"; exit 2; }
LIBS=$(tr ':' '\n' < "$T/classpath.txt" | grep -v '\.aar$' | paste -sd: -)
AND=$(ls $M2/org/robolectric/android-all/15-robolectric-14663667-2/*.jar | head -1)
KC=$M2/org/jetbrains/kotlin/kotlin-compiler-embeddable/$KV/kotlin-compiler-embeddable-$KV.jar:$M2/org/jetbrains/kotlin/kotlin-stdlib/$KV/kotlin-stdlib-$KV.jar:$M2/org/jetbrains/kotlin/kotlin-script-runtime/$KV/kotlin-script-runtime-$KV.jar:$M2/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$M2/org/jetbrains/kotlin/kotlin-daemon-embeddable/$KV/kotlin-daemon-embeddable-$KV.jar:$M2/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar:$M2/org/jetbrains/annotations/13.0/annotations-13.0.jar:$(ls $M2/org/jetbrains/intellij/deps/trove4j/*/*.jar | head -1)
bash "$BASE/build/r.sh" "$BASE" "$T" "$CD/r" > "$CD/aapt.log" 2>&1 || { echo "== aapt failed:"; cat "$CD/aapt.log"; exit 1; }
SRC=("$BASE/src/main/java"); [ -d "$BASE/stubs/java" ] && SRC+=("$BASE/stubs/java")
# build/keep-out.txt: files that stay out for good
grep -v '^\s*\(#\|$\)' "$BASE/build/keep-out.txt" | sed "s#^#$BASE/src/main/java/#" > "$CD/keep-out.txt"
find "${SRC[@]}" "$CD/r" -name '*.java' | grep -vxFf "$CD/keep-out.txt" > "$CD/java.txt"
find "${SRC[@]}" -name '*.kt' | grep -vxFf "$CD/keep-out.txt" > "$CD/kt.txt"
grep -v "^$CD/r/" "$CD/java.txt" > "$CD/java-src.txt"
# at most three Kotlin compilers at once on this machine
slot=""; while [ -z "$slot" ]; do for i in 1 2 3; do exec {fd}>/tmp/check/.slot$i; if flock -n $fd; then slot=$i; break; fi; exec {fd}>&-; done; [ -z "$slot" ] && sleep 5; done
java -Xmx5g -Xss8m -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn \
  -Xjvm-default=all-compatibility -Xnullability-annotations=@android.annotation:ignore -opt-in=kotlin.time.ExperimentalTime -api-version=2.0 -Xplugin=$M2/org/jetbrains/kotlin/kotlin-parcelize-compiler/$KV/kotlin-parcelize-compiler-$KV.jar -cp "$AND:$LIBS:$T/classes" -d "$CD/kotlin" $(cat "$CD/kt.txt") $(cat "$CD/java-src.txt") "$CD/r" > "$CD/kotlin.log" 2>&1
KRC=$?
exec {fd}>&-
KOUT="$CD/kotlin"; [ $KRC -eq 0 ] || KOUT="$T/classes"
javac -nowarn -Xmaxerrs 100000 -proc:none -encoding UTF-8 -d "$CD/java" -cp "$AND:$LIBS:$KOUT:$T/classes" @"$CD/java.txt" > "$CD/java.log" 2>&1
JRC=$?
filt() { if [ $# -eq 0 ]; then cat; else local re; re=$(printf '%s|' "$@"); grep -E "(src/main/java/|stubs/java/)(${re%|})"; fi; }
echo "== kotlin: exit $KRC, $(grep -cE ':[0-9]+:[0-9]+: error:' "$CD/kotlin.log") errors in all; java: exit $JRC (javac saw $( [ $KRC -eq 0 ] && echo this run\'s || echo target/classes\' ) Kotlin classes)"
echo "== errors by file (kotlin):"; grep -E ':[0-9]+:[0-9]+: error:' "$CD/kotlin.log" | sed -E 's#:[0-9]+:[0-9]+: error:.*##' | filt "$@" | sort | uniq -c | sort -rn | head -400
echo "== errors by file (java):"; grep -E '\.java:[0-9]+: error:' "$CD/java.log" | sed -E 's#:[0-9]+: error:.*##' | filt "$@" | sort | uniq -c | sort -rn | head -400
echo "== full logs: $CD/kotlin.log $CD/java.log"
