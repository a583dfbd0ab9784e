#!/usr/bin/env bash
# Dev helper: recomputes the pom's list of files that do not compile yet (run after mvn generate-sources).
# Compiles everything, drops the files that have errors, and repeats until the rest compiles.
cd "$(dirname "$0")/.."
out=/tmp/excludes.$$; mkdir -p $out
cp_="target/classes:$(cat target/cp.txt)"
find src/main/java -name '*.java' | sort > $out/all
: > $out/bad
while :; do
  grep -vxF -f $out/bad $out/all > $out/files || true
  find target/generated-sources/r stubs/java -name '*.java' >> $out/files
  rm -rf $out/cls; mkdir -p $out/cls
  javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d $out/cls -cp "$cp_" @$out/files > $out/log 2>&1 && break
  new=$(grep -oE '^src/main/java/[^:]+\.java' $out/log | sort -u)
  [ -z "$new" ] && { cat $out/log; exit 1; }
  printf '%s\n' "$new" >> $out/bad
done
sort -u $out/bad | sed 's|^src/main/java/|            <exclude>|;s|$|</exclude>|' > $out/xml
python3 - "$out/xml" <<'PY'
import re, sys
xml = open(sys.argv[1]).read()
pom = open('pom.xml').read()
pom = re.sub(r'(<!-- EXCLUDES -->\n)(.*?)(\s*</excludes>)', lambda m: m.group(1) + xml.rstrip('\n') + m.group(3), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
PY
echo "excluded: $(sort -u $out/bad | wc -l) of $(wc -l < $out/all)"
rm -rf $out
