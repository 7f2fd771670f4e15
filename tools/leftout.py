# The left-out list: finds which files of src/main/java compile (Kotlin, then javac, dropping the files with errors
# until none is left), and with --write puts the result into the pom (compiler excludes, Kotlin files) and the
# README (each left-out file with what it still needs).   usage: python3 tools/leftout.py [ROOT] [--write]
# Writes ROOT/target/wt/ok.txt, left.txt and errors.txt (the errors of each file when it was dropped).
import subprocess,os,re,sys,glob,collections
args=[a for a in sys.argv[1:] if not a.startswith('--')]
root=os.path.abspath(args[0] if args else '.')
wd=root+'/target/wt'; os.makedirs(wd,exist_ok=True)
M=os.path.expanduser('~/.m2/repository')
cpf=wd+'/cp.txt'
if not os.path.exists(cpf) or os.path.getmtime(cpf)<os.path.getmtime(root+'/pom.xml'):
    subprocess.run(['mvn','-q','-B','dependency:build-classpath','-Dmdep.outputFile='+cpf,'-Dmdep.includeScope=provided'],cwd=root,check=True,stdout=subprocess.DEVNULL)
cp=[c for c in open(cpf).read().strip().split(':') if not c.endswith('.aar')]+[root+'/target/classes']
# AAR classes only (not our own compiled classes): keep a copy of target/classes as unpacked by the build
if True:  # R and the unpacked AARs as the resources and pom stand now
    subprocess.run(['mvn','-q','-B','generate-sources'],cwd=root,check=True,stdout=subprocess.DEVNULL)
aarcls=root+'/target/aar-classes'
if not os.path.isdir(aarcls) or not os.listdir(aarcls):
    os.makedirs(aarcls)
    for j in glob.glob(root+'/target/aars/*/classes.jar')+glob.glob(root+'/target/aars/*/libs/*.jar'):
        subprocess.run(['unzip','-q','-o',j,'-d',aarcls,'-x','META-INF/*','module-info.class'])
cp=[c for c in cp if c!=root+'/target/classes']+[aarcls]
kc=[M+'/org/jetbrains/kotlin/kotlin-compiler/2.1.21/kotlin-compiler-2.1.21.jar',M+'/org/jetbrains/kotlin/kotlin-stdlib/2.1.21/kotlin-stdlib-2.1.21.jar',
    M+'/org/jetbrains/kotlin/kotlin-script-runtime/2.1.21/kotlin-script-runtime-2.1.21.jar',M+'/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar',
    M+'/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar',M+'/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.6.4/kotlinx-coroutines-core-jvm-1.6.4.jar',
    M+'/org/jetbrains/annotations/13.0/annotations-13.0.jar']
def walk(d,ext): return sorted(os.path.join(a,f) for a,_,fs in os.walk(d) for f in fs if f.endswith(ext))
java=set(walk(root+'/src/main/java','.java')); kt=set(walk(root+'/src/main/java','.kt'))
extra=walk(root+'/stubs/libs','.java')+walk(root+'/target/generated-sources/r','.java')
first={}
def errs(stderr,pat):
    bad={}; cur=None
    for line in stderr.splitlines():
        m=re.match(pat,line)
        if m: cur=bad.setdefault(os.path.join(root,m.group(1)),[]); cur.append(line)
        elif cur is not None and re.match(r'\s+(symbol|location):',line): cur.append(line)
        elif re.match(r'^\S+\.(java|kt):\d+',line): cur=None
    return bad
for it in range(80):
    ko=wd+'/kout'; jo=wd+'/jout'; subprocess.run(['rm','-rf',ko,jo]); os.makedirs(ko); os.makedirs(jo)
    kbad={}
    if kt:
        r=subprocess.run(['java','-Xmx3g','-cp',':'.join(kc),'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler','-no-stdlib','-no-reflect','-nowarn','-jvm-target','11',
            '-cp',':'.join(cp),'-d',ko]+sorted(kt)+sorted(java)+extra,capture_output=True,text=True,cwd=root)
        kbad=errs(r.stderr+r.stdout,r'^(\S+\.kt):\d+:\d+: error')
        jbad_k=errs(r.stderr+r.stdout,r'^(\S+\.java):\d+:\d+: error')
        if it==0: open(wd+'/kerr0.txt','w').write(r.stderr+r.stdout)
        if r.returncode!=0 and not kbad: print('kotlinc failed without file errors:', (r.stderr+r.stdout)[-2000:]); break
        if kbad:
            for f,l in kbad.items(): first.setdefault(f,l)
            kt-=set(kbad); print(it,'kt dropped',len(kbad),file=sys.stderr); continue
    open(wd+'/files','w').write('\n'.join(sorted(java)+extra))
    r=subprocess.run(['javac','-nowarn','-Xmaxerrs','100000','-encoding','UTF-8','-proc:none','--release','11','-cp',':'.join(cp+[ko]),'-d',jo,'@'+wd+'/files'],capture_output=True,text=True)
    jb=errs(r.stderr,r'^(/\S+\.java):\d+: error')
    if it==0: open(wd+'/jerr0.txt','w').write(r.stderr)
    bx=set(jb)&set(extra)
    if bx: print('ERRORS in stubs/R:', '\n'.join(sorted(bx)))
    jbad=set(jb)-set(extra)
    for f in jbad: first.setdefault(f,jb[f])
    print(it,len(java),len(kt),'java dropped',len(jbad),file=sys.stderr)
    if not jbad: break
    java-=jbad
rel=lambda f: os.path.relpath(f,root+'/src/main/java')
allj=set(walk(root+'/src/main/java','.java')); allk=set(walk(root+'/src/main/java','.kt'))
ok=sorted(map(rel,java|kt)); left=sorted(map(rel,(allj-java)|(allk-kt)))
open(wd+'/ok.txt','w').write('\n'.join(ok)+'\n'); open(wd+'/left.txt','w').write('\n'.join(left)+'\n')
with open(wd+'/errors.txt','w') as f:
    for k in sorted(first): f.write('== '+rel(k)+'\n'+'\n'.join(first[k])+'\n')
print('compiles: %d java + %d kt; left out: %d'%(len(java),len(kt),len(left)))
if '--write' in sys.argv:
    p=open(root+'/pom.xml').read()
    a=p.index('<!-- LEFT-OUT:BEGIN -->'); b=p.index('<!-- LEFT-OUT:END -->')
    ind=' '*16
    p=p[:a]+'<!-- LEFT-OUT:BEGIN -->\n'+''.join(ind+'<exclude>'+x+'</exclude>\n' for x in left if x.endswith('.java'))+ind+p[b:]
    a=p.index('<!-- KOTLIN-IN:BEGIN -->'); b=p.index('<!-- KOTLIN-IN:END -->')
    p=p[:a]+'<!-- KOTLIN-IN:BEGIN -->\n'+''.join(ind+'<sourceDir>${project.basedir}/src/main/java/'+x+'</sourceDir>\n' for x in ok if x.endswith('.kt'))+ind+p[b:]
    open(root+'/pom.xml','w').write(p)
    txt=open(root+'/target/wt/errors.txt').read()
    left=set(open(root+'/target/wt/left.txt').read().split())
    out=[]
    for block in txt.split('== ')[1:]:
        name,_,body=block.partition('\n')
        if name not in left: continue
        miss=collections.OrderedDict()
        for m in re.finditer(r'package (\S+) does not exist',body): miss[m.group(1)]=1
        for m in re.finditer(r'symbol:\s+(class|variable|method) (\w+)[^\n]*\n\s+location: (?:class|interface|package) (\S+)',body):
            kind,sym,loc=m.groups()
            if loc.startswith('com.chat.moko.R.'): miss['R.'+loc.split('.')[-1]+'.*']=1
            elif kind=='class' or (kind=='variable' and sym[:1].isupper()): miss[sym]=1
            else: miss[loc.split('.')[-1]+'.'+sym]=1
        for m in re.finditer(r"unresolved reference '(\w+)'",body,re.I): miss[m.group(1)]=1
        if not miss:
            fl=re.findall(r'error: (.*)',body)
            miss[(fl[0] if fl else 'errors')[:80]]=1
        ks=list(miss)
        out.append('- `%s`: needs %s%s'%(name,', '.join('`%s`'%k for k in ks[:5]),' …' if len(ks)>5 else ''))
    p=open(root+'/README.md').read()
    a=p.index('<!-- LEFT-OUT:BEGIN -->'); b=p.index('<!-- LEFT-OUT:END -->')
    p=p[:a]+'<!-- LEFT-OUT:BEGIN -->\n'+'\n'.join(out)+'\n'+p[b:]
    open(root+'/README.md','w').write(p)
