#!/bin/bash
# usage: r.sh <basedir> <targetdir> <R output dir> [aapt args...]
# Debian's aapt v1 over src/main/res and the res/ of every exploded AAR: R.java for the app package,
# for each other R package that the code imports and for each AAR package, all with the same ids.
set -euo pipefail
BASE=$1; T=$2; OUT=$3; shift 3
FW=${FW:-/usr/share/android-framework-res/framework-res.apk}
OWN=com.pritelor.library.feature.schedule:com.pritelor.library.feature.bot:com.pritelor.library.feature.recommendations:com.pritelor.library.feature.surveys:com.pritelor.library.feature.meetings:com.pritelor.actions.runtime:com.pritelor.evblivesafe:com.pritelor.share:com.pritelor.websurveys:com.pritelor.feature.registration:com.pritelor.contactme:com.pritelor.interests.feature.interests:com.pritelor.proxy:com.pritelor.reminders:com.dorralio.livesafesdk:com.pritelor.integration.linkedin
rm -rf "$OUT"; mkdir -p "$OUT" "$T/assets"
args=(); pkgs=(); assets=()
for d in "$T"/aar/*/; do
  m="$d/AndroidManifest.xml"
  [ -f "$m" ] || continue
  # the old support library (multislider's ContextCompat/DrawableCompat): its classes only, its resources are
  # AndroidX core's under other formats
  case "$(basename "$d")" in support-compat-*) continue;; esac
  p=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); pkgs+=("$p"); fi
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
done
extra=$( (printf '%s\n' "${pkgs[@]}"; tr : '\n' <<<"$OWN") | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$BASE/src/main/res" "${args[@]}" \
  -A "$T/assets" ${assets[@]+"${assets[@]}"} \
  --custom-package com.selbero.azimov --extra-packages "$extra" -J "$OUT" "$@"
# Each feature package had an R of its own, with its own resources under the same short names (R.layout.a is
# one layout in the bot, another in the surveys): a resource named <last package segment>__<name> (e.g.
# layout surveys__a) is what <name> means in that package's R only.
python3 - "$OUT" "$OWN" <<'PY'
import re, sys, pathlib
out, own = sys.argv[1], sys.argv[2].split(':')
for pkg in own:
    r = pathlib.Path(out, *pkg.split('.'), 'R.java')
    if not r.exists(): continue
    tag = pkg.split('.')[-1] + '__'
    def own_names(m):
        body = m.group(0)
        ids = dict(re.findall(r'int (\w+)=(0x[0-9a-f]+);', body))
        return re.sub(r'int (\w+)=(0x[0-9a-f]+);', lambda f: 'int %s=%s;' % (f.group(1), ids.get(tag + f.group(1), f.group(2))), body)
    r.write_text(re.sub(r'public static final class \w+ \{.*?\n    \}', own_names, r.read_text(), flags=re.S))
PY
