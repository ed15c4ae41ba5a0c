# Writes the placeholder art of res/drawable and pins every resource in res/ to its R.java id
# (res/values/public.xml and ids.xml). Run it after adding a resource: python3 tools/resources.py
import os, re, zlib, struct, colorsys
ROOT=os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES=ROOT+'/res'
for d in ['layout','values','drawable','anim']:
    os.makedirs(f'{RES}/{d}',exist_ok=True)
def w(path, text):
    open(f'{RES}/{path}','w').write(text.strip()+'\n')
HDR='<?xml version="1.0" encoding="utf-8"?>\n'
NS='xmlns:android="http://schemas.android.com/apk/res/android"'
def png(name, rgb, size=24):
    raw=b''.join(b'\x00'+bytes(rgb)*size for _ in range(size))
    def chunk(t,d): return struct.pack('>I',len(d))+t+d+struct.pack('>I',zlib.crc32(t+d)&0xffffffff)
    data=b'\x89PNG\r\n\x1a\n'+chunk(b'IHDR',struct.pack('>IIBBBBB',size,size,8,2,0,0,0))+chunk(b'IDAT',zlib.compress(raw))+chunk(b'IEND',b'')
    open(f'{RES}/drawable/{name}.png','wb').write(data)
C=dict(green=(46,160,67),lgreen=(160,220,170),red=(200,40,40),lred=(240,160,160),gray=(120,120,120),lgray=(210,210,210),
 blue=(30,90,200),lblue=(150,190,240),pink=(230,120,170),dpink=(190,30,110),navy=(20,40,110),orange=(240,140,20),teal=(0,140,140))
art={'btn_yes':'lgreen','btn_yes_act':'green','btn_no':'lred','btn_no_act':'red','btn_no_en':'lred','btn_no_en_act':'red',
 'btn_unknow':'lgray','btn_unknow_act':'gray','btn_dont_know':'lgray','btn_dont_know_act':'gray','btn_check':'green','btn_no_check':'lgray',
 'btn_male':'lblue','btn_male_act':'blue','btn_female':'pink','btn_female_act':'dpink','ic_male':'blue','ic_female':'dpink',
 'btnlogin_focus':'blue','cimigo_dowload_error':'red','logo_datafield':'navy','spinner':'orange','ic_gps':'teal'}
for k,v in art.items(): png(k,C[v])
for i,(n,c) in enumerate([('bg_very_unsatisfied_1line',(150,20,20)),('bg_very_unsatisfied_2line',(200,60,60)),('bg_very_unsatisfied_3line',(240,120,120)),
    ('bg_very_satisfied_1line',(120,220,120)),('bg_very_satisfied_2line',(60,180,60)),('bg_very_satisfied_3line',(20,120,20))]): png(n,c)
for i in range(9): png('datafield%02d'%i,(200-20*i,220-20*i,255))
for i in range(1,15):
    r,g,b=colorsys.hsv_to_rgb(i/14.0,0.7,0.85); png('ic_quest%d'%i,(int(r*255),int(g*255),int(b*255)))
png('ic_quest15',(140,90,40))

# pin every resource that exists to its R.java id
src=open(ROOT+'/src/main/java/datafield/src/R.java').read()
ids={}; cur=None
for line in src.splitlines():
    m=re.match(r'\s*public static final class (\w+)',line)
    if m: cur=m.group(1); continue
    m=re.match(r'\s*public static final int (\w+)\s*=\s*(\d+);',line)
    if m: ids[(cur,m.group(1))]=int(m.group(2))
have=set()
for f in os.listdir(RES+'/values'):
    if f in ('public.xml','ids.xml'): continue
    for t,n in re.findall(r'<(string-array|string|color|dimen|integer|style)\s+name="([^"]+)"',open(RES+'/values/'+f).read()):
        have.add(({'string-array':'array'}.get(t,t),n.replace('.','_')))
for d in ('layout','drawable','anim'):
    for f in os.listdir(RES+'/'+d):
        have.add((d,f.split('.')[0]))
        if d=='layout':
            for n in re.findall(r'@\+id/(\w+)',open(RES+'/layout/'+f).read()): have.add(('id',n))
missing=[h for h in have if h not in ids]
assert not missing, missing
out=[HDR+'<resources>']
for t,n in sorted(have): out.append(f'    <public type="{t}" name="{n}" id="0x{ids[(t,n)]:08x}" />')
open(RES+'/values/public.xml','w').write('\n'.join(out+['</resources>'])+'\n')
out=[HDR+'<resources>']+[f'    <item type="id" name="{n}" />' for t,n in sorted(have) if t=='id']
open(RES+'/values/ids.xml','w').write('\n'.join(out+['</resources>'])+'\n')
