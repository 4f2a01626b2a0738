#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes into target/classes and compiles the project's res/ with theirs through
# Debian's aapt, writing R for this package and for each AAR's, and target/resources.ap_, which
# Robolectric loads.
set -e
cd target
mkdir -p classes generated-sources/r
res="" packages=""
for aar in aar/*.aar; do
	dir="${aar%.aar}"
	mkdir -p "$dir" && (cd "$dir" && jar xf "../${aar#aar/}")
	[ -f "$dir/classes.jar" ] && (cd classes && jar xf "../$dir/classes.jar")
	[ -d "$dir/res" ] && res="$res -S $dir/res"
	packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
	-A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
	-J generated-sources/r --extra-packages "${packages#:}" -F resources.ap_
