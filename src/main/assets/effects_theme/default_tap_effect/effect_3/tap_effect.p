Tap
- Duration -
lowMin: 300.0
lowMax: 300.0
- Count -
max: 6
- Emission -
highMin: 20.0
highMax: 20.0
- Life -
highMin: 300.0
highMax: 300.0
- Scale -
highMin: 40.0
highMax: 40.0
- Velocity -
highMin: 200.0
highMax: 200.0
- Angle -
highMin: 90.0
highMax: 90.0
- Transparency -
highMin: 1.0
highMax: 1.0
scalingCount: 2
scaling0: 1.0
scaling1: 0.0
timelineCount: 2
timeline0: 0.0
timeline1: 1.0
- Options -
additive: false
- Image Paths -
gleffect_0.png
gleffect_1.png
gleffect_2.png
