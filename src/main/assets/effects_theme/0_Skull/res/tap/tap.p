Tap
- Duration -
lowMin: 200.0
lowMax: 200.0
- Count -
max: 4
- Emission -
highMin: 50.0
highMax: 50.0
- Life -
highMin: 100.0
highMax: 100.0
- Scale -
highMin: 8.0
highMax: 8.0
- Velocity -
highMin: 300.0
highMax: 300.0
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
tap.png
