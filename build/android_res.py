#!/usr/bin/env python3
"""Android resource step of the Maven build (exec-maven-plugin, generate-sources).

1. Unpack the AARs listed by dependency:build-classpath (target/aars-main.txt, aars-test.txt):
   classes.jar + libs/*.jar into target/classes (test-only AARs: target/test-classes),
   res/ copied to target/aar/<name>/ and rewritten to aapt v1 syntax.
2. target/framework-shim.apk: public framework resources of the android-all jar that Debian's
   framework-res.apk (API 29) lacks, with their real ids.
3. aapt v1: target/resources.ap_, R.java of the app package, target/R.txt.
4. R.java of every library package, from its R.txt with the ids of the app's R.txt.
Each step is skipped when its inputs did not change (stamp files under target/).
"""
import argparse, glob, hashlib, os, re, shutil, subprocess, zipfile
from collections import defaultdict

FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'


def run(cmd):
    r = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.PIPE, text=True)
    if r.returncode:
        raise SystemExit('FAILED: %s\n%s%s' % (' '.join(cmd), r.stdout, r.stderr))
    return r.stdout


def read_list(path):
    return [p for p in open(path).read().strip().split(os.pathsep) if p]


def extract_classes(jar, dest):
    """Copy a jar's classes (and META-INF/*.kotlin_module, services) into dest."""
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith('/') or n.endswith('module-info.class'):
                continue
            if n.startswith('META-INF/') and not (n.endswith('.kotlin_module') or n.startswith('META-INF/services/')):
                continue
            z.extract(n, dest)


def aar_dir(aar_root, aar):
    """target/aar/<last group segment>.<file name>, e.g. test.core-1.7.0 for androidx.test:core."""
    parts = os.path.normpath(aar).split(os.sep)
    return os.path.join(aar_root, parts[-4] + '.' + parts[-1][:-4])


def unpack_aar(aar, aar_root, classes_dir):
    out = aar_dir(aar_root, aar)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            extract_classes(jar, classes_dir)
    if os.path.isdir(os.path.join(out, 'res')):
        rewrite_res(os.path.join(out, 'res'))


def fix_styleable(m):
    """Inside one declare-styleable: one entry per attr; no format= on android: attrs."""
    seen = set()

    def one(a):
        name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
        if name in seen:
            return ''
        seen.add(name)
        return '<attr name="%s"/>' % name if name.startswith('android:') else a.group(0)
    return re.sub(r'<attr\b[^>]*?/>|<attr\b[^>]*>.*?</attr>', one, m.group(0), flags=re.S)


def rewrite_res(res):
    """AAPT2-only forms -> aapt v1 forms, in place."""
    files = glob.glob(os.path.join(res, '*', '*.xml'))
    macros = {}
    for f in files:
        if os.path.basename(os.path.dirname(f)).startswith('values'):
            s = open(f, encoding='utf-8').read()
            macros.update(re.findall(r'<macro name="([^"]+)">(.*?)</macro>', s, re.S))
    for k, v in macros.items():  # macros may point at macros
        while v.startswith('@macro/'):
            v = macros[v[7:]]
        macros[k] = v
    for f in files:
        s = t = open(f, encoding='utf-8').read()
        if os.path.basename(os.path.dirname(f)).startswith('values'):
            s = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', s, flags=re.S)
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<id name="([^"]+)">(.*?)</id>', r'<item type="id" name="\1">\2</item>', s)
            s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
            s = re.sub(r'<declare-styleable\b.*?</declare-styleable>', fix_styleable, s, flags=re.S)
        if os.path.basename(os.path.dirname(f)).startswith('layout'):
            s = s.replace('"@id/', '"@+id/')
        s = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], s)
        if s != t:
            open(f, 'w', encoding='utf-8').write(s)


SHIM_VALUES = {'attr': '<attr name="%s"/>', 'color': '<color name="%s">#00000000</color>',
               'dimen': '<dimen name="%s">0dp</dimen>', 'string': '<string name="%s"></string>',
               'bool': '<bool name="%s">false</bool>', 'integer': '<integer name="%s">0</integer>',
               'drawable': '<drawable name="%s">#00000000</drawable>', 'id': '<item type="id" name="%s"/>'}


def build_shim(android_all, target, out):
    """Resource apk of package 'android' declaring android-all's public resources missing
    from framework-res.apk, with their real ids. Pass with -I before framework-res.apk."""
    have, type_byte = set(), {}
    for m in re.finditer(r'spec resource 0x(\w+) android:(\w+)/(\S+):', run(['aapt', 'dump', 'resources', FRAMEWORK_RES])):
        have.add((m[2], m[3].replace('.', '_')))
        type_byte.setdefault(m[2], int(m[1], 16) >> 16 & 0xff)
    with zipfile.ZipFile(android_all) as z:
        classes = sorted(n[:-6].replace('/', '.') for n in z.namelist() if re.fullmatch(r'android/R\$\w+\.class', n))
    defs, publics, cur = [], [], None
    for line in run(['javap', '-constants', '-cp', android_all] + classes).splitlines():
        m = re.match(r'public final class android\.R\$(\w+)', line)
        if m:
            cur = m[1]
        m = re.search(r'static final int (\w+) = (-?\d+);', line)
        if not m or cur not in SHIM_VALUES or (cur, m[1]) in have:
            continue
        rid = int(m[2]) & 0xffffffff
        if type_byte.get(cur) != rid >> 16 & 0xff:  # flagged resources of another type id
            continue
        defs.append(SHIM_VALUES[cur] % m[1])
        publics.append('<public type="%s" name="%s" id="0x%08x"/>' % (cur, m[1], rid))
    src = os.path.join(target, 'framework-shim')
    shutil.rmtree(src, ignore_errors=True)
    os.makedirs(os.path.join(src, 'res', 'values'))
    open(os.path.join(src, 'AndroidManifest.xml'), 'w').write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(src, 'res', 'values', 'shim.xml'), 'w').write(
        '<resources>\n%s\n%s\n</resources>\n' % ('\n'.join(defs), '\n'.join(publics)))
    run(['aapt', 'package', '-f', '-x', '-M', os.path.join(src, 'AndroidManifest.xml'),
         '-S', os.path.join(src, 'res'), '-F', out])


def write_library_r(app_rtxt, aar_dirs, gen, app_pkg):
    """R.java per library package: the names of its R.txt, the values of the app's R.txt."""
    ids = {}
    for line in open(app_rtxt):
        kind, typ, name, value = line.rstrip('\n').split(' ', 3)
        ids[(typ, name)] = value
    by_pkg = defaultdict(set)
    for d in aar_dirs:
        rtxt, man = os.path.join(d, 'R.txt'), os.path.join(d, 'AndroidManifest.xml')
        if os.path.exists(rtxt) and os.path.exists(man):
            pkg = re.search(r'package="([^"]+)"', open(man, encoding='utf-8').read()).group(1)
            by_pkg[pkg].update(tuple(l.split(' ', 3)[:3]) for l in open(rtxt) if l.count(' ') >= 3)
    for pkg, keys in by_pkg.items():
        if pkg == app_pkg or not keys:
            continue
        types = defaultdict(list)
        for kind, typ, name in sorted(keys):  # names the app table lacks (stale R.txt entries) get 0
            value = ids.get((typ, name), '{ }' if kind == 'int[]' else '0')
            types[typ].append('    public static final %s %s = %s;' % (kind, name, value))
        body = ''.join('  public static final class %s {\n%s\n  }\n' % (t, '\n'.join(f)) for t, f in sorted(types.items()))
        d = os.path.join(gen, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, 'R.java'), 'w').write('package %s;\n\npublic final class R {\n%s}\n' % (pkg, body))


def fingerprint(files):
    return hashlib.sha1(''.join('%s %s\n' % (f, os.path.getmtime(f)) for f in files).encode()).hexdigest()


def up_to_date(stamp, fp, *outputs):
    return all(map(os.path.exists, outputs + (stamp,))) and open(stamp).read() == fp


def main():
    ap = argparse.ArgumentParser()
    for a in ('--basedir', '--target', '--gen', '--android-all'):
        ap.add_argument(a, required=True)
    a = ap.parse_args()
    t = a.target
    if not shutil.which('aapt') or not os.path.exists(FRAMEWORK_RES):
        raise SystemExit('needs Debian packages: apt-get install -y aapt android-framework-res')
    manifest = os.path.join(a.basedir, 'src', 'main', 'AndroidManifest.xml')
    app_res = os.path.join(a.basedir, 'src', 'main', 'res')
    assets = os.path.join(a.basedir, 'src', 'main', 'assets')
    main_aars = read_list(os.path.join(t, 'aars-main.txt'))
    test_aars = [x for x in read_list(os.path.join(t, 'aars-test.txt')) if x not in main_aars]
    aar_root = os.path.join(t, 'aar')
    classes, test_classes = os.path.join(t, 'classes'), os.path.join(t, 'test-classes')

    # 1. AARs: redone when the AAR list or this script changes
    aar_stamp = os.path.join(aar_root, 'unpacked.stamp')
    aar_fp = fingerprint([__file__] + main_aars + test_aars)
    if not up_to_date(aar_stamp, aar_fp, classes, test_classes):
        shutil.rmtree(aar_root, ignore_errors=True)
        for x in main_aars:
            unpack_aar(x, aar_root, classes)
        for x in test_aars:
            unpack_aar(x, aar_root, test_classes)
        open(aar_stamp, 'w').write(aar_fp)
    aar_dirs = [aar_dir(aar_root, x) for x in main_aars]

    # 2. framework shim: redone when android-all or this script changes
    shim = os.path.join(t, 'framework-shim.apk')
    if not os.path.exists(shim) or os.path.getmtime(shim) < max(map(os.path.getmtime, (a.android_all, __file__))):
        build_shim(a.android_all, t, shim)

    # 3. aapt + R classes: redone when app resources, manifest or AARs change
    app_files = sorted(glob.glob(os.path.join(app_res, '**', '*'), recursive=True) +
                       glob.glob(os.path.join(assets, '**', '*'), recursive=True))
    res_stamp = os.path.join(t, 'resources.stamp')
    res_fp = fingerprint([aar_stamp, shim, manifest] + app_files)
    if up_to_date(res_stamp, res_fp, os.path.join(t, 'resources.ap_'), a.gen):
        return
    shutil.rmtree(a.gen, ignore_errors=True)
    os.makedirs(a.gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest]
    for r in [app_res] + [os.path.join(d, 'res') for d in aar_dirs]:  # first -S wins
        if os.path.isdir(r):
            cmd += ['-S', r]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', shim, '-I', FRAMEWORK_RES, '-F', os.path.join(t, 'resources.ap_'),
            '-J', a.gen, '--output-text-symbols', t]
    run(cmd)
    app_pkg = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
    write_library_r(os.path.join(t, 'R.txt'), aar_dirs, a.gen, app_pkg)
    open(res_stamp, 'w').write(res_fp)


if __name__ == '__main__':
    main()
