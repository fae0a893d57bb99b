#!/usr/bin/env bash
# Links the app's resources with aapt2 (generate-sources step of pom.xml).
# Unpacks the AARs onto the class path, compiles their resources, src/main/res and stubs/res,
# links them and src/main/assets with every id of the committed R.java pinned, checks the ids and
# compiles the libraries' R classes. Args: build directory, android-all jar.
set -euo pipefail
B=$1; ANDROID_JAR=$2
cd "$(dirname "$0")/.."
APP=com.alvatec.applock.voicelock
RJAVA=src/main/java/com/alvatec/applock/voicelock/R.java

AAPT2=$B/tools/aapt2
[ -x "$AAPT2" ] || { unzip -q -o "$B/tools/aapt2.jar" aapt2 -d "$B/tools"; chmod +x "$AAPT2"; }
aapt2() {
  if [ "$(uname -m)" = x86_64 ]; then "$AAPT2" "$@"
  else qemu-x86_64 /usr/x86_64-linux-gnu/lib/ld-linux-x86-64.so.2 --library-path /usr/x86_64-linux-gnu/lib "$AAPT2" "$@"; fi
}

rm -rf "$B/aar" "$B/flat" "$B/gen"; mkdir -p "$B/aar" "$B/flat" "$B/gen" "$B/classes" "$B/test-classes"
libs=(); pkgs=()
for aar in "$B"/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$B/aar/$n
  unzip -q -o "$aar" -d "$d"
  out=$B/classes; case $n in monitor-*|espresso-*) out=$B/test-classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out"
  done
  rm -rf "$out/module-info.class" "$out/META-INF/versions" "$out/META-INF/MANIFEST.MF"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$B/flat/$n.zip"; libs+=(-R "$B/flat/$n.zip")
  fi
done
aapt2 compile --dir stubs/res -o "$B/flat/stubs.zip"
aapt2 compile --dir src/main/res -o "$B/flat/app.zip"

# Stable ids from the committed R.java; a style name's '_' may stand for '.'.
awk -v app=$APP '
  /public static final class/ { type = $5 }
  type != "styleable" && /public static final int [A-Za-z0-9_]+ = 0x/ {
    name = $5; id = $7; sub(/;/, "", id)
    if (type == "style" && name ~ /^[A-Z]/) gsub(/_/, ".", name)
    print app ":" type "/" name " = " id
  }' "$RJAVA" > "$B/ids.txt"

aapt2 link -I "$ANDROID_JAR" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${libs[@]}" -R "$B/flat/stubs.zip" -R "$B/flat/app.zip" --stable-ids "$B/ids.txt" \
  -A src/main/assets -o "$B/resources.ap_" --java "$B/gen" --output-text-symbols "$B/R.txt" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" com.amazic.ads | sort -u | paste -sd:)"

# The committed R.java is the app's R class: every id it shares with the link must match.
rm "$B/gen/com/alvatec/applock/voicelock/R.java"
awk 'NR == FNR { if (/public static final class/) t = $5
                 else if (t != "styleable" && /public static final int .* = 0x/) { v = $7; sub(/;/, "", v); want[t "/" $5] = v }
                 next }
     $1 == "int" && ($2 "/" $3) in want && want[$2 "/" $3] != $4 { print "id differs from R.java: " $2 "/" $3 " " $4 " (R.java " want[$2 "/" $3] ")"; bad = 1 }
     END { exit bad }' "$RJAVA" "$B/R.txt"
javac -nowarn -d "$B/classes" $(find "$B/gen" -name R.java)
