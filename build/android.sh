#!/usr/bin/env bash
# Android part of the Maven build (no Android SDK here): unpacks the AARs' classes onto the class
# paths, links the app's and the AARs' resources with Debian's aapt into target/resources.ap_,
# writes R (the app's, and one per library package that extends it) and Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

tr ':' '\n' < "$T/aars-main.txt" > "$T/aars-main.list"
res_dirs=()
packages=()
while read -r aar; do
    [ -n "$aar" ] || continue
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    dest="$T/test-classes"
    grep -qxF "$aar" "$T/aars-main.list" && dest="$T/classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    [ "$dest" = "$T/classes" ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # Rewrite the forms that only aapt2 reads.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
            's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
             s/(<attr[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g;
             s/(<attr[^>]*name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
        res_dirs+=(-S "$dir/res")
    fi
done < <(tr ':' '\n' < "$T/aars-test.txt")

# Material's layouts use @id/x before @+id/x: declare every id the AARs use.
ids="$T/aar/ids/values"
mkdir -p "$ids"
{
    echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$T"/aar/*/res 2>/dev/null | sed 's/.*\///' | sort -u \
        | sed 's/.*/<item type="id" name="&"\/>/'
    echo '</resources>'
} > "$ids/ids.xml"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_dirs[@]}" -S "$T/aar/ids" -A src/main/assets \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

app_r="$T/generated-sources/r/com/raldeza/letters/R.java"
sed -i 's/public static final class/public static class/' "$app_r"
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
    [ "$pkg" = com.raldeza.letters ] && continue
    out="$T/generated-sources/r/${pkg//.//}"
    mkdir -p "$out"
    {
        echo "package $pkg;"
        echo "public final class R {"
        sed -n 's/.*public static class \([a-z_]*\) {.*/    public static final class \1 extends com.raldeza.letters.R.\1 {}/p' "$app_r"
        echo "}"
    } > "$out/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.raldeza.letters
EOF
