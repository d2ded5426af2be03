#!/usr/bin/env python3
# Stand-in for an Eclipse IDE installation: lays the Maven Central jars of an Eclipse 4.26 workbench
# out as plugins/BSN_version.jar for the Equinox launcher (no p2), adds the S plug-ins as bundles
# and writes configuration/config.ini.
# usage: layout.py JARS_DIR HOST_DIR REPO_DIR CLASSPATH_002_FILE
import glob, os, re, shutil, sys, zipfile

jars, host, repo, cp002 = [os.path.abspath(a) for a in sys.argv[1:5]]
plugins = os.path.join(host, 'plugins')
shutil.rmtree(host, ignore_errors=True)
os.makedirs(plugins)
os.makedirs(os.path.join(host, 'configuration'))


def manifest(path):
    with zipfile.ZipFile(path) as z:
        try:
            m = z.read('META-INF/MANIFEST.MF').decode('utf-8', 'replace')
        except KeyError:
            return {}
    m = re.sub(r'\r?\n ', '', m.replace('\r', ''))
    return dict(l.split(': ', 1) for l in m.split('\n') if ': ' in l)


def fold(text):
    # manifest lines are at most 72 bytes; longer ones continue after a newline and a space
    out = []
    for line in text.split('\n'):
        while len(line.encode()) > 70:
            out.append(line[:70])
            line = ' ' + line[70:]
        out.append(line)
    return '\n'.join(out) + '\n'


def write_bundle(dest, headers, sources):
    """A jar with the given manifest headers and the entries of the source jars or folders."""
    seen = set(['META-INF/MANIFEST.MF'])
    with zipfile.ZipFile(dest, 'w', zipfile.ZIP_DEFLATED) as out:
        out.writestr('META-INF/MANIFEST.MF', fold('\n'.join('%s: %s' % kv for kv in headers)))
        for src, prefix in sources:
            if os.path.isdir(src):
                for root, _, files in os.walk(src):
                    for f in files:
                        p = os.path.join(root, f)
                        name = prefix + os.path.relpath(p, src).replace(os.sep, '/')
                        if name not in seen and not name.startswith('META-INF/MANIFEST'):
                            seen.add(name)
                            out.write(p, name)
            elif prefix:
                seen.add(prefix)
                out.write(src, prefix)
            else:
                with zipfile.ZipFile(src) as z:
                    for e in z.infolist():
                        if e.filename not in seen and not e.is_dir() and not e.filename.upper().startswith('META-INF/'):
                            seen.add(e.filename)
                            out.writestr(e, z.read(e.filename))


def packages(sources):
    pk = set()
    for src in sources:
        names = []
        if os.path.isdir(src):
            for root, _, files in os.walk(src):
                names += [os.path.relpath(os.path.join(root, f), src) for f in files]
        else:
            names = zipfile.ZipFile(src).namelist()
        for n in names:
            if n.endswith('.class') and '/' in n and not n.startswith('META-INF'):
                pk.add(n.rsplit('/', 1)[0].replace('/', '.'))
    return sorted(pk)


batik = []
for j in sorted(glob.glob(os.path.join(jars, '*.jar'))):
    m = manifest(j)
    base = os.path.basename(j)
    if re.match(r'(batik-|xmlgraphics-commons|xml-apis-ext)', base):
        batik.append(j)
        continue
    if 'Bundle-SymbolicName' not in m:
        continue  # plain annotation jars nothing needs at run time
    bsn = m['Bundle-SymbolicName'].split(';')[0].strip()
    ver = m.get('Bundle-Version', '0.0.0')
    if bsn == 'jakarta.annotation-api':
        # e4 requires this API under the bundle name javax.annotation
        headers = [(k, v) for k, v in m.items() if k != 'Bundle-SymbolicName'] + [('Bundle-SymbolicName', 'javax.annotation')]
        write_bundle(os.path.join(plugins, 'javax.annotation_%s.jar' % ver), headers, [(j, '')])
    elif bsn == 'org.apache.commons.jxpath':
        imp = re.sub(r'(javax\.servlet[.\w]*|org\.apache\.commons\.beanutils|org\.jdom[.\w]*)(?=,|$)', r'\1;resolution:=optional', m['Import-Package'])
        headers = [(k, v) for k, v in m.items() if k != 'Import-Package'] + [('Import-Package', imp)]
        write_bundle(os.path.join(plugins, '%s_%s.jar' % (bsn, ver)), headers, [(j, '')])
    else:
        shutil.copy(j, os.path.join(plugins, '%s_%s.jar' % (bsn, ver)))

# e4's CSS engine requires a bundle org.apache.batik.css: the Batik and XML Graphics jars as one
write_bundle(os.path.join(plugins, 'org.apache.batik.css_1.16.0.jar'),
             [('Manifest-Version', '1.0'), ('Bundle-ManifestVersion', '2'),
              ('Bundle-SymbolicName', 'org.apache.batik.css'), ('Bundle-Version', '1.16.0'),
              ('Export-Package', ','.join(p + ';version="1.16.0"' for p in packages(batik))),
              ('Import-Package', 'org.w3c.css.sac;version="1.3.0"'),
              ('DynamicImport-Package', '*')],
             [(j, '') for j in batik])

# part 002 as one bundle exporting its packages; the libraries it runs on stay inside it
dirs = [os.path.join(repo, '002_dorvilix', 'target', 'classes')]
libs = []
for e in open(cp002).read().strip().split(os.pathsep):
    (dirs if os.path.isdir(e) else libs).append(e)
write_bundle(os.path.join(plugins, 'com.dorvilix.splus_1.0.0.jar'),
             [('Manifest-Version', '1.0'), ('Bundle-ManifestVersion', '2'),
              ('Bundle-SymbolicName', 'com.dorvilix.splus'), ('Bundle-Version', '1.0.0'),
              ('Bundle-ClassPath', ','.join(['.'] + ['lib/' + os.path.basename(l) for l in libs])),
              ('Export-Package', ','.join(packages(dirs))),
              ('DynamicImport-Package', '*')],
             [(d, '') for d in dirs] + [(l, 'lib/' + os.path.basename(l)) for l in libs])

# the three S plug-ins: their own manifests and the classes and resources Maven built
for module, bsn in (('003_eclipse', 'com.dorvilix.splus.eclipse'), ('004_debug', 'com.dorvilix.splus.eclipse.debug'),
                    ('005_server', 'com.dorvilix.splus.eclipse.server')):
    manifest_file = os.path.join(repo, module, 'META-INF', 'MANIFEST.MF')
    text = re.sub(r'\n ', '', open(manifest_file).read())
    headers = [tuple(l.split(': ', 1)) for l in text.strip().split('\n')]
    write_bundle(os.path.join(plugins, '%s_1.0.0.jar' % bsn), headers,
                 [(os.path.join(repo, module, 'target', 'classes'), '')])

start = {'org.eclipse.equinox.common': '@2:start', 'org.apache.felix.scr': '@2:start',
         'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@start'}
bundles = []
for p in sorted(os.listdir(plugins)):
    bsn = p.rsplit('_', 1)[0]
    if bsn in ('org.eclipse.osgi', 'org.eclipse.equinox.launcher'):
        continue
    bundles.append('reference:file:%s%s' % (os.path.join(plugins, p), start.get(bsn, '')))
with open(os.path.join(host, 'configuration', 'config.ini'), 'w') as f:
    f.write('osgi.bundles=%s\n' % ','.join(bundles))
    f.write('osgi.bundles.defaultStartLevel=4\n')
    f.write('eclipse.application=org.eclipse.ui.ide.workbench\n')
    f.write('org.osgi.framework.bootdelegation=*\n')
print('%d bundles in %s' % (len(os.listdir(plugins)), plugins))
